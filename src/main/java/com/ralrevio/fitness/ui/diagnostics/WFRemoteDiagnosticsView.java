/*
 * A compound view that inflates its own layout and exposes click-listener setters for its two
 * buttons, one to disable diagnostics and one to send them. All three constructors call initViews,
 * so the button fields are looked up before the owner can call either setter.
 */
package com.ralrevio.fitness.ui.diagnostics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIButton;

public class WFRemoteDiagnosticsView extends ConstraintLayout {

    @Nullable
    private UIButton disableDiagnosticsButton;

    @Nullable
    private UIButton sendDiagnosticsButton;

    public WFRemoteDiagnosticsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WFRemoteDiagnosticsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflating with this view as the root attaches the layout's children here. The findViewById
     * lookups then rely on the layout containing both ids.
     */
    public void initViews(@NonNull Context context) {
        View.inflate(context, R.layout.wf_remote_diagnostics_view, this);

        disableDiagnosticsButton = findViewById(R.id.wf_rdv_disable_diagnostics);
        sendDiagnosticsButton = findViewById(R.id.wf_rdv_send_diagnostics);
    }

    public WFRemoteDiagnosticsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The view assigns no actions itself; the owning screen decides what each button does.
     */
    public void setOnDisableDiagnosticsClickListener(@Nullable OnClickListener onClickListener) {
        disableDiagnosticsButton.setOnClickListener(onClickListener);
    }

    public void setOnSendDiagnosticsClickListener(@Nullable OnClickListener onClickListener) {
        sendDiagnosticsButton.setOnClickListener(onClickListener);
    }
}
