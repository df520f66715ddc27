/*
 * Declares the four lifecycle calls a presenter receives: create, pause, resume and destroy.
 */
package com.app.aknekutan.models.presenters;

public interface Presenter {
    void create();
    void pause();
    void resume();
    void destroy();
}
