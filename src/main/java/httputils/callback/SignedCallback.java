/*
 * Signs every request just before it is sent. onBefore adds a random nonce and a timestamp in
 * seconds, sorts all URL parameters by key, joins them as key=value pairs separated by &, and
 * stores the hash of that string from CacheFileNames as sign. Because nonce and timestamp are
 * added first, they are part of the signed string; sign is added last, so it is not.
 */
package httputils.callback;

import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import httputils.util.CacheFileNames;

public abstract class SignedCallback<T> extends BaseCallback<T> {

    private static final Random RANDOM = new Random();
    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz";

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        signParams(request.getParams());
    }


    /**
     * 签名
     */
    private void signParams(HttpParams params) {
//格式为params=值&params=值&params=值
        params.put("nonce", randomString(6 + RANDOM.nextInt(8)));
        params.put("timestamp", "" + System.currentTimeMillis() / 1000);

        //对params进行排序，这里简单的使用treemap
        StringBuilder builder = new StringBuilder();
        Map<String, List<String>> treeParams = sortParams(params.urlParamsMap);

        //遍历treemap生产校验字符串
        for (Map.Entry<String, List<String>> entry : treeParams.entrySet()) {
            // Each value is a List appended through its own toString, so with standard Java lists
            // a single value page=1 appears as page=[1].
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Drops the trailing &. The map is never empty here, because nonce and timestamp were just
        // added, so the delete stays in range.
        builder.delete(builder.length() - 1, builder.length());

        params.put("sign", CacheFileNames.hash(builder.toString()));
    }

    private String randomString(int len) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            builder.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return builder.toString();
    }

    private Map<String, List<String>> sortParams(ConcurrentHashMap<String, List<String>> params) {
        // Uses natural, case-sensitive String order, so for example "Z" sorts before "a". Keys
        // arrive unique from the source map.
        TreeMap<String, List<String>> treeParams = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            treeParams.put(entry.getKey(), entry.getValue());
        }
        return treeParams;
    }


}
