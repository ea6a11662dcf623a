/*
 * Root callback type over the library's AbsCallback. Its onBefore passes straight through, and
 * subclasses such as SignedCallback build their pre-request work on it.
 */
package httputils.callback;

import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.request.BaseRequest;

/**
 * ===============Description===============
 * 所有网络请求回调的基类
 * ===========================================
 */
public abstract class BaseCallback<T> extends AbsCallback<T> {


    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
    }

}
