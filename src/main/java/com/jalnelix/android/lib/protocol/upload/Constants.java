/*
 * Holds the package-wide values for the upload protocol: URL schemes, chunk sizes per network
 * type, header names and values, response field keys, numeric error codes, and ready-made
 * UploadException instances. Members have no access modifier, so only classes in this package can
 * read them.
 */
package com.jalnelix.android.lib.protocol.upload;

class Constants {
    static final String PROTOCOL_HTTP = "http";
    static final String PROTOCOL_HTTPS = "https";

    /**
     * Chunk sizes halve from one network generation to the next: 1024*1024 = 1,048,576 bytes on
     * Wi-Fi, 524,288 on 4G, 262,144 on 3G and 131,072 on 2G.
     */
    static final int CHUNK_SIZE_WIFI = 1024 * 1024;//WIFI下字节数
    static final int CHUNK_SIZE_4G = 512 * 1024;//4G网络字节数
    static final int CHUNK_SIZE_3G = 256 * 1024;//3G网络字节数
    static final int CHUNK_SIZE_2G = 128 * 1024;//2G网络字节数
    /**
     * The default equals the 3G size, 262,144 bytes.
     */
    static final int CHUNK_SIZE = 256 * 1024;//默认分块字节数

    /**
     * Fixed values that pair with the origin and referer header names below.
     */
    static final String HEADER_REFERER_VALUE = "https://android.upload.example";
    static final String HEADER_ORIGIN_VALUE = "android.upload.example";

    static final String CONTENT_TYPE_STREAM = "application/octet-stream";
    static final String CONTENT_TYPE_FORM = "multipart/form-data";

    /**
     * Header names are lower case, and both the referer and referrer spellings are kept as
     * separate constants.
     */
    static final String HEADER_ORIGIN = "origin";
    static final String HEADER_REFERER = "referer";
    static final String HEADER_REFERRER = "referrer";
    static final String HEADER_USER_AGENT = "user-agent";

    static final String KEY_CODE = "code";
    static final String KEY_STATUS = "status";
    static final String KEY_MESSAGE = "message";
    static final String KEY_RESULT = "result";

    //response data
    static final String KEY_TOKEN = "token";
    static final String KEY_KEY = "key";
    static final String KEY_INNER_URL = "innerUrl";
    static final String KEY_URL = "url";
    static final String KEY_MD5 = "md5";
    static final String KEY_USER_ID = "userId";
    static final String KEY_ID = "id";
    static final String KEY_THUMBNAIL = "thumbnail";
    static final String KEY_UPLOAD_ID = "uploadId";
    static final String KEY_PRIVATE = "prv";
    static final String KEY_DEFAULT_UID = "duid";
    static final String KEY_UNADJUST = "unadjust";
    static final String KEY_GIF_URL = "gifUrl";
    static final String KEY_PART_ID = "partId";

    //视频
    static final String KEY_VIDEOS = "videos";
    static final String KEY_STATE = "state";

    //batch or direct
    static final String KEY_FILE = "file";
    static final String KEY_PART_LIST = "partList";

    //part
    static final String KEY_PART = "part";

    //error code
    static final int CODE_NOT_SUPPORT = -300001;
    static final int CODE_NOT_MAIN_THREAD = -300002; //必须在主线程回调
    static final int CODE_SSL = -300003; //SSL数据错误
    static final int CODE_TIMEOUT = -300004; //服务端超时
    static final int CODE_CONNECT = -300005; //连接失败
    static final int CODE_INTERRUPTED = -300006; //上传中断
    static final int CODE_DNS = -300007; //DNS解析
    static final int CODE_TLS = -300008; //SSL错误
    static final int CODE_FILE_NOT_EXIST = -300009; //文件不存在
    static final int CODE_IO = -300010; //IO错误
    static final int CODE_IO_MAP = -300011; //IO MAP
    static final int CODE_OOM = -300012;
    static final int CODE_SECURITY = -300013; //SECURITY
    static final int CODE_LINK = -300014;
    static final int CODE_NULL = -300015;
    static final int CODE_JNI = -300016;
    static final int CODE_JSON = -300017;
    static final int CODE_INIT_PART = -300018;
    static final int CODE_PART_ERROR = -300019;
    static final int CODE_BATCH_ERROR = -300020;
    static final int CODE_SINGLE_PARAM_ERROR = -300021;
    static final int CODE_BATCH_PARAM_ERROR = -300022;
    static final int CODE_EXECUTED = -300023; //请求已经执行
    static final int CODE_NO_ROUTE = -300024; //路由发生错误
    static final int CODE_NETWORK_CHANGED = -300025;//网络发生变化
    static final int CODE_INTERNET_DISCONNECTED = -300026;//网络不通
    static final int CODE_PROXY = -300027;//代理失败
    static final int CODE_EMPTY_RESPONSE = -300028;//空响应
    static final int CODE_SPDY_PROTOCOL = -300029;//spdy协议错误
    static final int CODE_IO_STACKTRACE = -300030;//IO错误

    /**
     * CODE_UNKNOWN is -300000, the base of this block; the specific codes above run from -300001
     * to -300030 without gaps, so the next free value is -300031.
     */
    static final int CODE_UNKNOWN = -300000; //未知错误

    //exception
    final static UploadException CANCELED_BY_CODE = new UploadException(-99999, "请求被代码内部取消.");
    /**
     * These are single instances created once when the class is initialized, so every reference to
     * one of them yields the same object with the same code and message.
     */
    final static UploadException CANCELED_BY_USER = new UploadException(-100000, "请求被取消.");
    final static UploadException HTTP_CODE_NOT_200 = new UploadException(-100001, "服务端HTTP状态码非200.");
    /**
     * Argument and file checks use codes -200000 to -200010, apart from the cancellation and
     * HTTP-status codes around -100000 and the -3000xx transport codes.
     */
    final static UploadException FILE_TYPE_INVALID = new UploadException(-200000, "文件类型不合法.");
    final static UploadException DIRECT_FILE_SIZE_INVALID = new UploadException(
            -200001, "直接上传文件总大小不合法.");
    final static UploadException CHUNK_FILE_SIZE_INVALID = new UploadException(
            -200002, "分块上传文件总大小不合法.");
    final static UploadException FILE_NOT_EXIST = new UploadException(-200003, "上传的文件不存在.");
    final static UploadException CHUNK_SIZE_INVALID = new UploadException(-200004, "分块大小不合法.");

    /**
     * Codes -200005 to -200009 each stand for one missing input named in the message, and -200010
     * marks that chunked upload is not supported.
     */
    final static UploadException BUILDER_INVALID = new UploadException(-200005, "WDUploadBuilder == null, 请传递WDUploadBuilder");
    final static UploadException CONTEXT_INVALID = new UploadException(-200006, "context == null, 请传递context");
    final static UploadException SCOPE_INVALID = new UploadException(-200007, "scope == null, 请传递scope");
    final static UploadException FILE_INVALID = new UploadException(-200008, "file == null, 请传递文件路径");
    final static UploadException UPLOAD_FILE_TYPE_INVALID = new UploadException(-200009, "UploadFileType == null, 请传递文件类型");
    final static UploadException NOT_SUPPORT_PARTLY = new UploadException(-200010, "不支持分块上传");
}
