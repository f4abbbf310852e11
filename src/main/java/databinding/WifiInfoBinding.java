// Generated form of the binding class for the layout wifi_info.xml.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIItemDetail;
import com.ralrevio.support.ui.common.UIItemSwitch;
import com.ralrevio.support.ui.sensor.UIHealthCheckDetailView;

/**
 * Holds typed references to the 30 views of the wifi_info layout that have ids, plus the layout's
 * root. Instances are created only by bind, or by inflate, which calls bind. Each reference is
 * final and checked for null when it is bound, so code holding an instance can use any field
 * without its own null check.
 */
public final class WifiInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View y;

  @NonNull
  public final View u;

  @NonNull
  public final UIItemDetail s;

  @NonNull
  public final UIItemDetail x;

  @NonNull
  public final UIItemDetail t;

  @NonNull
  public final View w;

  @NonNull
  public final UIItemDetail v;

  @NonNull
  public final View F;

  @NonNull
  public final View A;

  @NonNull
  public final View G;

  @NonNull
  public final View H;

  @NonNull
  public final View I;

  @NonNull
  public final ImageView B;

  @NonNull
  public final TextView E;

  @NonNull
  public final TextView C;

  @NonNull
  public final LinearLayout n;

  @NonNull
  public final View d;

  @NonNull
  public final UIItemSwitch b;

  @NonNull
  public final View c;

  @NonNull
  public final View e;

  @NonNull
  public final View k;

  @NonNull
  public final TextView g;

  @NonNull
  public final View i;

  @NonNull
  public final View j;

  @NonNull
  public final View f;

  @NonNull
  public final UIHealthCheckDetailView m;

  @NonNull
  public final View z;

  @NonNull
  public final UIItemDetail q;

  @NonNull
  public final UIItemDetail p;

  @NonNull
  public final UIItemDetail r;

  /**
   * Private, and takes the views in the same order as bind finds them. Every argument has been
   * checked for null by bind before it gets here.
   */
  private WifiInfoBinding(@NonNull LinearLayout rootView,
      @NonNull View y,
      @NonNull View u,
      @NonNull UIItemDetail s,
      @NonNull UIItemDetail x,
      @NonNull UIItemDetail t,
      @NonNull View w,
      @NonNull UIItemDetail v,
      @NonNull View F,
      @NonNull View A,
      @NonNull View G,
      @NonNull View H,
      @NonNull View I,
      @NonNull ImageView B,
      @NonNull TextView E,
      @NonNull TextView C,
      @NonNull LinearLayout n,
      @NonNull View d,
      @NonNull UIItemSwitch b,
      @NonNull View c,
      @NonNull View e,
      @NonNull View k,
      @NonNull TextView g,
      @NonNull View i,
      @NonNull View j,
      @NonNull View f,
      @NonNull UIHealthCheckDetailView m,
      @NonNull View z,
      @NonNull UIItemDetail q,
      @NonNull UIItemDetail p,
      @NonNull UIItemDetail r) {
    this.rootView = rootView;
    this.y = y;
    this.u = u;
    this.s = s;
    this.x = x;
    this.t = t;
    this.w = w;
    this.v = v;
    this.F = F;
    this.A = A;
    this.G = G;
    this.H = H;
    this.I = I;
    this.B = B;
    this.E = E;
    this.C = C;
    this.n = n;
    this.d = d;
    this.b = b;
    this.c = c;
    this.e = e;
    this.k = k;
    this.g = g;
    this.i = i;
    this.j = j;
    this.f = f;
    this.m = m;
    this.z = z;
    this.q = q;
    this.p = p;
    this.r = r;
  }

  @NonNull
  public LinearLayout getRoot() {
    // The layout's root, which is the view to add to a screen or return from a fragment.
    return rootView;
  }

  @NonNull
  public static WifiInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout parameters of the layout's root are not resolved against a
    // container, and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and adds the view itself when asked. Inflating with attach
    // set would return the parent rather than the layout's root, and bind needs the root. Passing
    // attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.wifi_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiInfoBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup. After a break it is the id of the view that was not
    // found, which the error below reports.
    int id;
    // Every lookup in this block either finds its view or leaves with break. The constructor
    // therefore runs only when all 30 lookups succeed, and the first missing view stops the
    // search.
    missingId: {
      // Views are looked up in this fixed order, the same order as the constructor's parameters,
      // so the error always names the first missing id in that order.
      id = R.id.y;
      View y = rootView.findViewById(id);
      if (y == null) {
        break missingId;
      }

      id = R.id.u;
      View u = rootView.findViewById(id);
      if (u == null) {
        break missingId;
      }

      id = R.id.s;
      // findViewById is generic and takes its type from the variable it is assigned to. A view of
      // another class therefore fails with ClassCastException at the assignment, not with the
      // missing-view error below.
      UIItemDetail s = rootView.findViewById(id);
      if (s == null) {
        break missingId;
      }

      id = R.id.x;
      UIItemDetail x = rootView.findViewById(id);
      if (x == null) {
        break missingId;
      }

      id = R.id.t;
      UIItemDetail t = rootView.findViewById(id);
      if (t == null) {
        break missingId;
      }

      id = R.id.w;
      View w = rootView.findViewById(id);
      if (w == null) {
        break missingId;
      }

      id = R.id.v;
      UIItemDetail v = rootView.findViewById(id);
      if (v == null) {
        break missingId;
      }

      id = R.id.F;
      View F = rootView.findViewById(id);
      if (F == null) {
        break missingId;
      }

      id = R.id.A;
      View A = rootView.findViewById(id);
      if (A == null) {
        break missingId;
      }

      id = R.id.G;
      View G = rootView.findViewById(id);
      if (G == null) {
        break missingId;
      }

      id = R.id.H;
      View H = rootView.findViewById(id);
      if (H == null) {
        break missingId;
      }

      id = R.id.I;
      View I = rootView.findViewById(id);
      if (I == null) {
        break missingId;
      }

      id = R.id.B;
      ImageView B = rootView.findViewById(id);
      if (B == null) {
        break missingId;
      }

      id = R.id.E;
      TextView E = rootView.findViewById(id);
      if (E == null) {
        break missingId;
      }

      id = R.id.C;
      TextView C = rootView.findViewById(id);
      if (C == null) {
        break missingId;
      }

      id = R.id.n;
      LinearLayout n = rootView.findViewById(id);
      if (n == null) {
        break missingId;
      }

      id = R.id.d;
      View d = rootView.findViewById(id);
      if (d == null) {
        break missingId;
      }

      id = R.id.b;
      UIItemSwitch b = rootView.findViewById(id);
      if (b == null) {
        break missingId;
      }

      id = R.id.c;
      View c = rootView.findViewById(id);
      if (c == null) {
        break missingId;
      }

      id = R.id.e;
      View e = rootView.findViewById(id);
      if (e == null) {
        break missingId;
      }

      id = R.id.k;
      View k = rootView.findViewById(id);
      if (k == null) {
        break missingId;
      }

      id = R.id.g;
      TextView g = rootView.findViewById(id);
      if (g == null) {
        break missingId;
      }

      id = R.id.i;
      View i = rootView.findViewById(id);
      if (i == null) {
        break missingId;
      }

      id = R.id.j;
      View j = rootView.findViewById(id);
      if (j == null) {
        break missingId;
      }

      id = R.id.f;
      View f = rootView.findViewById(id);
      if (f == null) {
        break missingId;
      }

      id = R.id.m;
      UIHealthCheckDetailView m = rootView.findViewById(id);
      if (m == null) {
        break missingId;
      }

      id = R.id.z;
      View z = rootView.findViewById(id);
      if (z == null) {
        break missingId;
      }

      id = R.id.q;
      UIItemDetail q = rootView.findViewById(id);
      if (q == null) {
        break missingId;
      }

      id = R.id.p;
      UIItemDetail p = rootView.findViewById(id);
      if (p == null) {
        break missingId;
      }

      id = R.id.r;
      UIItemDetail r = rootView.findViewById(id);
      if (r == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of any other class throws
      // ClassCastException even after every lookup has succeeded.
      return new WifiInfoBinding((LinearLayout) rootView, y, u, s, x, t, w, v, F, A, G, H, I, B, E, C, n, d, b, c, e, k, g, i, j, f, m, z, q, p, r);
    }
    // getResourceName gives the id's full resource name, so the exception names the missing view's
    // id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
