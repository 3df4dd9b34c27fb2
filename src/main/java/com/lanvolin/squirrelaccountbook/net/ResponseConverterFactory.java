/*
 * Default converters for Api.apiService. Any request body object is sent as its toString text with
 * no media type, which for a RequestData is the JSON of its parameters, and every response body is
 * parsed into a JSONObject. The attached files of a RequestData are not included on this path.
 */
package com.lanvolin.squirrelaccountbook.net;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Converter;

public class ResponseConverterFactory extends Converter.Factory {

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
                // An empty or null body yields a JSONObject with result -1 and an empty-data
                // message, so callers can handle it like a server error response rather than a
                // failed call.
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
            RequestBody requestBody;
            // The null media type means no Content-Type is declared for the body.
            requestBody = RequestBody.create(null, value.toString());
            return requestBody;
        }
    }
}
