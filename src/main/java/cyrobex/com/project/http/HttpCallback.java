package cyrobex.com.project.http;

/**
 * 网络请求回调,均在主线程执行
 */
public interface HttpCallback {
    // 网络异常
    void onNetworkError(RequestType type, String msg);

    // 返回数据无法解析
    void onDataError(RequestType type, String response);

    // 服务器返回失败(Code不为0)
    void onFailure(RequestType type, String code, String msg);

    // 请求完成,data为完整的返回内容
    void onSuccess(RequestType type, Object data);

    // 请求成功,json为返回的Data
    void onResult(RequestType type, Object json);
}
