package com.dornebex.base;

/**
 * Presenter lifecycle contract: attachView binds a view, and detachView releases it.
 */
public interface IBasePresenter<V extends IBaseDiglogView> {

    V getView();

    /**
     * 绑定 View，一般在初始化中调用该方法
     */
    void attachView(V dialogview);

    /**
     * 是否绑定 View
     */
    boolean isViewAttached();

    /**
     * 解除绑定 View
     */
    void detachView();

}
