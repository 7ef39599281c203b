/*
 * Abstract base that stores a listener, which subclasses call with a result object on success or
 * without arguments on failure.
 */
package com.obvinor.puss.input;

public abstract class BaseTask {

    protected IToActivityListener listener;

    public BaseTask(IToActivityListener listener) {
        this.listener = listener;
    }

    public interface IToActivityListener {
        public void success(Object object);
        public void failed();
    }

}
