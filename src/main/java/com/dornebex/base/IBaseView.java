package com.dornebex.base;

import android.content.Context;

/**
 * View contract shared by the dialog views and the views the presenters call back.
 */
public interface IBaseView {
    /**
     * Lets a presenter reach a Context through its view.
     */
    Context getViewContext();
}
