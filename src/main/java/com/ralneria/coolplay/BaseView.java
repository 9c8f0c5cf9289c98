package com.ralneria.coolplay;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BaseView<T extends BasePresenter> {

    /**
     * T binds each view to its own presenter type, so setPresenter needs no casts.
     */
    void setPresenter(T presenter);

}
