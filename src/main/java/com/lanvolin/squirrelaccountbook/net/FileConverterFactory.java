/*
 * Converts file-upload requests for Retrofit: a RequestData becomes a multipart form holding its
 * parameters as JSON plus one part for each attached file, and any response body becomes a
 * JSONObject. Both converters are returned for every type, so the request side only works with
 * RequestData bodies and the response side only with JSONObject results.
 */
package com.lanvolin.squirrelaccountbook.net;

import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Converter;

public class FileConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
        return new MeResponseBodyConverter<>();
    }

    @Override
    public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
        return new MeRequestBodyConverter<>();
    }

    class MeResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        @Override
        public T convert(ResponseBody value) throws IOException {
            T t = null;//json解析失败时抛出IOException
            try {
                String s = value.string();
                // An empty or null body is not an error here: a JSONObject with result -1 and a
                // message saying the returned data is empty is returned instead, so subscribers
                // receive a normal-looking result.
                if (s != null && !"".equals(s)) {
                    JSONObject json = new JSONObject(s);
                    t = (T) json;
                } else {
                    JSONObject json = new JSONObject();
                    json.put("result", -1);
                    json.put("message", "返回数据为空");
                    t = (T) json;
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            return t;
        }
    }

    class MeRequestBodyConverter<T> implements Converter<T, RequestBody> {

        @Override
        public RequestBody convert(T value) throws IOException {
            MultipartBuilder requestBody = new MultipartBuilder().type(MultipartBuilder.FORM);
            // This cast is unchecked, so any body other than a RequestData fails here with a
            // ClassCastException.
            RequestData json = (RequestData) value;
            // The parameters travel as a single form field named json that holds
            // RequestData.toString(), the same JSON text the plain converter sends as its body.
            requestBody.addFormDataPart("json", json.toString());
            Map<String, File> map = json.getFiles();
            for (Map.Entry<String, File> entry : map.entrySet()) {
                File file = entry.getValue();
                // A missing file is only logged and skipped, so the request still goes out with
                // the remaining parts and the caller is not told.
                if (file.exists()) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    requestBody.addFormDataPart(entry.getKey(), file.getName(), fileBody);
                } else {
                    Utils.debug("---文件上传失败，未找到文件---");
                }
            }
            return requestBody.build();
        }
    }
}
