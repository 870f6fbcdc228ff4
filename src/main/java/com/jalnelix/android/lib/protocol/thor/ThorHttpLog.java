/*
 * Writes debug traces of Thor HTTP calls. logRequest and logResponse print request and response
 * blocks in the style of an OkHttp log through the adaptee manager's logger. On the way they turn
 * bodies that may be base64-encoded, encrypted and zipped back into formatted JSON. logDebugUrl
 * rewrites a request into a link on a debug portal host, chosen by the current environment, and
 * prints it with Log.e. All three read the adaptee helpers, the environment and the encryption key
 * from the ThorManager singleton. The request and response loggers catch every exception and print
 * its stack trace, so their failures stay inside them. logDebugUrl has no such guard, so its
 * exceptions propagate.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.util.Log;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.client.core.HttpUrl;
import com.jalnelix.android.lib.protocol.thor.config.ThorEnvironment;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ThorHttpLog {

    /**
     * Sends the text through the adaptee manager's logger under the tag "thor-http-log".
     */
    private static void log(String value) {
        ThorManager.getInstance().getAdapteeManager().log("thor-http-log", value);
    }

    /**
     * Writes straight to Android's Log.e with the same tag, bypassing the adaptee logger.
     */
    private static void error(String value) {
        Log.e("thor-http-log", value);
    }

    /**
     * Encodes the string's bytes, taken in the platform default charset, with the adaptee encoder.
     * A null value stays null.
     */
    private static String encodeToString(String value) {
        if (value == null) {
            return null;
        }
        return ThorManager.getInstance().getAdapteeManager().getEncoder()
                .encode(value.getBytes());
    }

    /**
     * Builds a link that replays the call on the debug portal. It appends selected headers and the
     * form fields as query parameters, then switches to plain http with port 80 and a /thorDebug/
     * path made from the first three segments of the original path.
     */
    static void logDebugUrl(String url, Map<String, String> headerMap, String context,
                            String param, String v, String appkey, String timeStamp, String sign) {
        String host = "debugportal.example";

        // The portal host defaults to the production name; the DAILY and PRE environments swap in
        // their own hosts.
        int env = ThorManager.getInstance().getEnv();
        if (env == ThorEnvironment.DAILY) {
            host = "debugportal.daily.example";
        } else if (env == ThorEnvironment.PRE) {
            host = "debugportal.pre.example";
        }

        // The path needs at least three segments, or List.get throws. For /a/b/c/d only a, b and c
        // reach the debug path. headerMap must be non-null.
        HttpUrl httpUrl = HttpUrl.parse(url);
        List<String> segments = httpUrl.getPathSegments();
        String firstSegment = segments.get(0);
        String secondSegment = segments.get(1);
        String thirdSegment = segments.get(2);

        String valueOfXschema = headerMap.get("x-schema");
        String valueOfXencrypt = headerMap.get("x-encrypt");
        String valueOfXorigin = headerMap.get("x-origin");
        String valueOfAcceptencoding = headerMap.get("accept-encoding");
        String valueOfReferer = headerMap.get("referer");
        String valueOfReferrer = headerMap.get("referrer");
        String valueOfOrigin = headerMap.get("origin");
        String valueOfUserAgent = headerMap.get("user-agent");

        // isHttps is taken before the default is filled in, so a missing or empty x-schema counts
        // as http and is sent as "http".
        boolean isHttps = valueOfXschema != null && valueOfXschema.equalsIgnoreCase("https");
        if (valueOfXschema == null || valueOfXschema.length() == 0) {
            valueOfXschema = "http";
        }

        // Header values are always encoded. Over https, context and param are passed as they are,
        // which matches logRequest: it treats them as already encoded in that case. Over http they
        // are encoded like the headers.
        httpUrl = httpUrl.buildUpon()
                .addQueryParameter("x-schema", encodeToString(valueOfXschema))
                .addQueryParameter("x-encrypt", encodeToString(valueOfXencrypt))
                .addQueryParameter("x-origin", encodeToString(valueOfXorigin))
                .addQueryParameter("accept-encoding", encodeToString(valueOfAcceptencoding))
                .addQueryParameter("referer", encodeToString(valueOfReferer))
                .addQueryParameter("referrer", encodeToString(valueOfReferrer))
                .addQueryParameter("origin", encodeToString(valueOfOrigin))
                .addQueryParameter("user-agent", encodeToString(valueOfUserAgent))

                .addQueryParameter("appkey", appkey)
                .addQueryParameter("v", v)
                .addQueryParameter("context", isHttps ? context : encodeToString(context))
                .addQueryParameter("param", isHttps ? param : encodeToString(param))
                .addQueryParameter("sign", sign)
                .addQueryParameter("timestamp", timeStamp)
                .scheme("http")
                .host(host + ":80")
                .encodedPath("/thorDebug/" + firstSegment + "/" + secondSegment + "/" + thirdSegment)
                .build();

        // Log.e prints these lines whatever the adaptee logger is set to.
        error("-------------------------------------------无线管理平台Debug Url-------------------------------------------------------");
        error("Thor API:/" + firstSegment + "/" + secondSegment + "/" + thirdSegment);
        error("点击跳转:" + httpUrl.toString());
        error("--------------------------------------------点击该url查看请求信息-------------------------------------------------------");
    }

    static void logRequest(String url, String method, Map<String, String> requestHeader, String context,
                           String param, String v, String appkey, String timeStamp, String sign) {
        try {
            String signVersion = null;
            String contentLenght = null;
            if (requestHeader != null) {
                // x-http-version, when present, is appended to the start line after the URL.
                signVersion = requestHeader.get("x-http-version");
                contentLenght = requestHeader.get("content-length");
            }
            // Without a content-length header, the length is estimated by adding up the byte
            // lengths of the six values. For example, context "{}" (2), param "{}" (2), v "1.0"
            // (3), appkey "12345" (5), a 13-digit timestamp and a 32-character sign add up to 57.
            // The separators of the form encoding are not counted.
            if ((contentLenght == null || contentLenght.length() == 0)) {
                long dataTotalLength = 0;
                if (context != null) {
                    dataTotalLength += context.getBytes().length;
                }
                if (param != null) {
                    dataTotalLength += param.getBytes().length;
                }
                if (v != null) {
                    dataTotalLength += v.getBytes().length;
                }
                if (appkey != null) {
                    dataTotalLength += appkey.getBytes().length;
                }
                if (timeStamp != null) {
                    dataTotalLength += timeStamp.getBytes().length;
                }
                if (sign != null) {
                    dataTotalLength += sign.getBytes().length;
                }

                // If every value is null or empty the length stays null, and the start line gets
                // no body-size suffix.
                if (dataTotalLength > 0) {
                    contentLenght = String.valueOf(dataTotalLength) + " (calculate by thor, may not real value)";
                }
            }


            // url is reused from here on as the buffer for each line to be logged.
            url = "--> " + method + ' ' + url
                    + (signVersion != null ? " " + signVersion : "");
            if (contentLenght != null && contentLenght.length() > 0) {
                url += " (" + contentLenght + "-byte body)";
            }
            log(url);
            if (requestHeader != null && requestHeader.size() > 0) {
                Set<String> keySet = requestHeader.keySet();
                for (String key : keySet) {
                    url = key + ": " + requestHeader.get(key);
                    log(url);
                }
            }
            if (requestHeader != null && !requestHeader.containsKey("content-length")) {
                log("content-length:  " + contentLenght);
            }

            if (requestHeader != null && !requestHeader.containsKey("content-type")) {
                log("content-type:  application/x-www-form-urlencoded; charset=utf-8"
                        + " (calculate by thor, may not real value)");
            }
            // Uses the same https test as logDebugUrl: a case-insensitive match of x-schema
            // against "https".
            boolean forceHttps = false;
            if (requestHeader != null) {
                String xschema = requestHeader.get("x-schema");
                if (xschema != null && xschema.equalsIgnoreCase("https")) {
                    forceHttps = true;
                }
            }

            // Over https the form values are encoded, encrypted and zipped; recover the plain text for logging
            String contextString = context;
            String paramString = param;
            // Each value goes through decode, then decrypt with ThorManager's encrypt key, then
            // decompress. A null result at any step throws.
            if (forceHttps) {
                if (context != null) {
                    byte[] contextByteData = null;
                    try {
                        contextByteData = ThorManager.getInstance().getAdapteeManager().getDecoder()
                                .decode(context);
                        if (contextByteData == null) {
                            throw new RuntimeException("form context base64 decode error");
                        }
                        // The pair carries the data first and the key second, the same layout
                        // ThorEncryptor reads.
                        contextByteData = ThorManager.getInstance().getAdapteeManager().getDecryptor()
                                .decrypt(Pair.create(contextByteData, ThorManager.getInstance().getEncryptKey()));
                        if (contextByteData == null) {
                            throw new RuntimeException("form context decrypt error");
                        }

                        contextByteData = ThorManager.getInstance().getAdapteeManager().getUnzip()
                                .decompress(contextByteData);
                        if (contextByteData == null) {
                            throw new RuntimeException("form context unzip error");
                        }
                        contextString = new String(contextByteData, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException("form context get error");
                    }
                }

                if (param != null) {
                    byte[] paramByteData = null;
                    try {
                        paramByteData = ThorManager.getInstance().getAdapteeManager().getDecoder()
                                .decode(param);
                        if (paramByteData == null) {
                            throw new RuntimeException("form param base64 decode error");
                        }
                        paramByteData = ThorManager.getInstance().getAdapteeManager().getDecryptor()
                                .decrypt(Pair.create(paramByteData, ThorManager.getInstance().getEncryptKey()));
                        if (paramByteData == null) {
                            throw new RuntimeException("form param decrypt error");
                        }
                        paramByteData = ThorManager.getInstance().getAdapteeManager().getUnzip()
                                .decompress(paramByteData);
                        if (paramByteData == null) {
                            throw new RuntimeException("form param unzip error");
                        }

                        paramString = new String(paramByteData, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException("form param get error");
                    }
                }
            }

            // Parsing into a generic Object and serialising it again gives indented JSON text for
            // the log.
            paramString = ThorManager.getInstance().getAdapteeManager().getJsonConverter()
                    .toFormatJSONString(ThorManager.getInstance().
                            getAdapteeManager().getJsonConverter().parseToObject(Object.class, paramString));
            contextString = ThorManager.getInstance().getAdapteeManager().getJsonConverter()
                    .toFormatJSONString(ThorManager.getInstance().
                            getAdapteeManager().getJsonConverter().parseToObject(Object.class, contextString));

            url = "Form param [v]: " + v;
            log(url);
            url = "Form param [timestamp]: " + timeStamp;
            log(url);
            url = "Form param [appkey]: " + appkey;
            log(url);

            url = "Form param [context]:\n" + contextString;
            log(url);
            url = "Form param [param]:\n" + paramString;
            log(url);

            url = "Form param [sign]: " + sign;
            log(url);

            // The END line shows the length that was found, whether it came from the header or
            // from the estimate above.
            if (contentLenght != null && contentLenght.length() > 0) {
                url = "--> END " + method
                        + " (binary " + contentLenght + " byte body omitted)";
            } else {
                url = "--> END " + method + " (encoded body omitted)";
            }
            log(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a response as a status line with round-trip time and body size, the protocol, every
     * header and, when a body is given, its status, result and formRequest parts after the body
     * has been checked, decrypted and unzipped as its headers direct.
     */
    static void logResponse(String url, int responseCode, String responseMessage, Map<String, String> headerMap, byte[] data) {
        try {
            String valueOfProtocol = null;
            String valueOfContentLength = null;
            if (headerMap != null) {
                valueOfProtocol = headerMap.get("x-http-version");
                valueOfContentLength = headerMap.get("content-length");
            }

            // With no content-length header, the raw body size is used: the bytes as received,
            // before decryption or unzipping.
            if ((valueOfContentLength == null || valueOfContentLength.length() == 0) && data != null) {
                valueOfContentLength = String.valueOf(data.length);
            }


            // cost stays -1 when either timing header is missing or not a number. For example,
            // sent 1000 and received 1250 give 250.
            long cost = -1;
            if (headerMap != null && headerMap.containsKey("x-sent-millis") && headerMap.containsKey("x-received-millis")) {
                try {
                    long startMillis = Long.parseLong(headerMap.get("x-sent-millis"));
                    long endMillis = Long.parseLong(headerMap.get("x-received-millis"));
                    cost = endMillis - startMillis;
                } catch (Exception e) {
                }
            }

            String bodySize = "unknown-length";
            if (valueOfContentLength != null && valueOfContentLength.length() > 0) {
                bodySize = valueOfContentLength + " byte";
            }
            // Gives a line such as "<-- 200 OK <url> (250ms, 512 byte body)", or "unknown-length
            // body" when no size is known.
            url = "<-- " + responseCode + (responseMessage != null ? ' ' + responseMessage : "")
                    + ' ' + url + " (" + cost + "ms" + ", " + bodySize + " body" + ')';
            log(url);
            if (valueOfProtocol != null) {
                url = "<-- http protocol " + valueOfProtocol;
                log(url);
            }

            if (headerMap != null && headerMap.size() > 0) {
                Set<String> keySet = headerMap.keySet();
                for (String key : keySet) {
                    url = key + ": " + headerMap.get(key);
                    log(url);
                }
            }


            if (data != null) {
                log("");
                String customChecksum = null;
                String customEncrypta = null;
                String customGzip = null;
                if (headerMap != null) {
                    customChecksum = headerMap.get("x-checksum");
                    customEncrypta = headerMap.get("x-encrypt");
                    customGzip = headerMap.get("content-encoding");
                }

                // The checksum is taken over the bytes as received, before decryption, and
                // compared without regard to case. A mismatch throws into the outer catch, which
                // skips the body and the END line.
                if (customChecksum != null && customChecksum.length() > 0) {
                    String checksum = ThorManager.getInstance().getAdapteeManager().getChecksum()
                            .fingerprint(Pair.create(data, null));
                    if (checksum == null || !checksum.equalsIgnoreCase(customChecksum)) {
                        throw new RuntimeException("checksum reponse error");
                    }
                }

                // The steps run in the reverse of the order the sender applied them: checksum on
                // the received bytes, then decrypt, then unzip. Decryption happens only when
                // x-encrypt is "1".
                if (customEncrypta != null && customEncrypta.equalsIgnoreCase("1")) {
                    data = ThorManager.getInstance().getAdapteeManager().getDecryptor()
                            .decrypt(Pair.create(data, ThorManager.getInstance().getEncryptKey()));
                    if (data == null) {
                        throw new RuntimeException("decrypt reponse error");
                    }
                }

                // Unzipping happens only when content-encoding matches the name
                // ThorManager.getGzip(true) returns.
                if (customGzip != null && customGzip.equalsIgnoreCase(ThorManager.getInstance().getGzip(true))) {
                    data = ThorManager.getInstance().getAdapteeManager().getUnzip().decompress(data);
                    if (data == null) {
                        throw new RuntimeException("unzip reponse error");
                    }
                }

                // The converter is asked for the body's "status" and "result" entries. The first
                // is formatted as a map.
                Pair pair = ThorManager.getInstance().getAdapteeManager().getJsonConverter().getString(new String(data, "UTF-8"), "status", "result");
                JSONConverter jsonConverter = ThorManager.getInstance().getAdapteeManager().getJsonConverter();
                String statusString = ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(
                        jsonConverter.parseToObject(Map.class, pair.first == null ? null : pair.first.toString()));

                String resultString = null;
                // A result that is already a String is logged as it is. Any other value is turned
                // back into text, parsed and indented as JSON.
                if (pair.second != null && pair.second.getClass() == String.class) {
                    resultString = pair.second == null ? null : pair.second.toString();
                } else {
                    resultString = ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(ThorManager.getInstance().
                            getAdapteeManager().getJsonConverter().parseToObject(Object.class, pair.second == null ? null : pair.second.toString()));
                }

                if (statusString != null) {
                    log("status:");
                    log(statusString);
                    log("");
                }

                if (resultString != null) {
                    log("result:");
                    log(resultString);
                    log("");
                }

                // A second lookup for "formRequest" only; the second key is null and only
                // pair.first is used.
                pair = ThorManager.getInstance().getAdapteeManager().getJsonConverter().getString(new String(data, "UTF-8"), "formRequest", null);
                String formRequestString = ThorManager.getInstance().getAdapteeManager().getJsonConverter().toFormatJSONString(ThorManager.getInstance().
                        getAdapteeManager().getJsonConverter().parseToObject(Object.class, pair.first == null ? null : pair.first.toString()));
                if (formRequestString != null) {
                    log("formRequestString:");
                    log(formRequestString);
                    log("");
                }

                log("");
            }

            // The END line reports the received length, not the size after decryption or
            // unzipping.
            if (valueOfContentLength != null && valueOfContentLength.length() > 0) {
                url = "<-- END HTTP (" + valueOfContentLength + " byte body)";
            } else {
                url = "<-- END HTTP (encoded body omitted)";
            }
            log(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
