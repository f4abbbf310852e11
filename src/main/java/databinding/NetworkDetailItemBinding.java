// Generated form of the binding class for the layout network_detail_item.xml.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.ralrevio.fitness.R;

/**
 * Holds typed references to the views of the network_detail_item layout. Instances are created
 * only by bind, or by inflate, which calls bind.
 */
public final class NetworkDetailItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView line2TextView;

  @NonNull
  public final TextView line3TextView;

  @NonNull
  public final TextView detailTextView;

  @NonNull
  public final View recommendedView;

  @NonNull
  public final ImageView connectedImageView;

  @NonNull
  public final View actionRequiredView;

  @NonNull
  public final ImageButton actionImageButton;

  /**
   * Private, so every instance comes through bind, which has already checked that each view
   * exists.
   */
  private NetworkDetailItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView iconImageView,
      @NonNull TextView titleTextView,
      @NonNull TextView line2TextView,
      @NonNull TextView line3TextView,
      @NonNull TextView detailTextView,
      @NonNull View recommendedView,
      @NonNull ImageView connectedImageView,
      @NonNull View actionRequiredView,
      @NonNull ImageButton actionImageButton) {
    this.rootView = rootView;
    this.iconImageView = iconImageView;
    this.titleTextView = titleTextView;
    this.line2TextView = line2TextView;
    this.line3TextView = line3TextView;
    this.detailTextView = detailTextView;
    this.recommendedView = recommendedView;
    this.connectedImageView = connectedImageView;
    this.actionRequiredView = actionRequiredView;
    this.actionImageButton = actionImageButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout parameters of the layout's root are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the view itself when asked. Inflating with attach
    // set would return the parent, and bind needs the layout's own root. Passing attachToParent
    // true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.network_detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkDetailItemBinding bind(@NonNull View rootView) {
    // Holds the id of the last lookup, so that after a break the error names the view that was
    // missing.
    int id;
    // Lookups run in a fixed order, and the first view not found leaves the block with break. Only
    // when every view is found does the method return.
    missingId: {
      id = R.id.icon_image_view;
      ImageView iconImageView = rootView.findViewById(id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.line2_text_view;
      TextView line2TextView = rootView.findViewById(id);
      if (line2TextView == null) {
        break missingId;
      }

      id = R.id.line3_text_view;
      TextView line3TextView = rootView.findViewById(id);
      if (line3TextView == null) {
        break missingId;
      }

      id = R.id.detail_text_view;
      TextView detailTextView = rootView.findViewById(id);
      if (detailTextView == null) {
        break missingId;
      }

      id = R.id.recommended_view;
      View recommendedView = rootView.findViewById(id);
      if (recommendedView == null) {
        break missingId;
      }

      id = R.id.connected_image_view;
      ImageView connectedImageView = rootView.findViewById(id);
      if (connectedImageView == null) {
        break missingId;
      }

      id = R.id.action_required_view;
      View actionRequiredView = rootView.findViewById(id);
      if (actionRequiredView == null) {
        break missingId;
      }

      id = R.id.action_image_button;
      ImageButton actionImageButton = rootView.findViewById(id);
      if (actionImageButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of any other class throws
      // ClassCastException.
      return new NetworkDetailItemBinding((LinearLayout) rootView, iconImageView, titleTextView, line2TextView, line3TextView, detailTextView, recommendedView, connectedImageView, actionRequiredView, actionImageButton);
    }
    // getResourceName gives the id's full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
