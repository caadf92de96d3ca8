/*
 * Adapts a WebView ValueCallback to a Kotlin one-argument function, casting each received value to
 * String before passing it on.
 */
package app.floating;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

public final class StringValueCallback<T> implements ValueCallback {
    public final Function1 callback;

    @Override
    public void onReceiveValue(Object object) {
        callback.invoke((String) object);
    }

    public StringValueCallback(Function1 callback) {
        this.callback = callback;
    }
}
