/*
 * Turns a JSON string into a ResponseData tree. Each top-level key is stored in fields, and each
 * element of a "cardlist" array is parsed again into a child ResponseData. The errorcode, errormsg
 * and accept_time keys feed the BaseResult status fields. A null input gives ERROR_NOT_FOUND and
 * malformed JSON gives ERROR_PARSE, both reported through the returned object instead of an
 * exception. create, describe and consume are empty stubs.
 */
package com.bridetra.platform.single.test.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.platform.single.data.source.DataSource;
import com.bridetra.platform.single.data.source.PayDataSource;

/**
 * Json响应解析器
 */
public class JsonResponseParser implements DataSource {

    @Override
    public PayDataSource create() {
        return null;
    }

    @Override
    public String describe(DataSource old) {
        return null;
    }

    @Override
    public PayDataSource parse(String json) {
        ResponseData responseData = new ResponseData();
        // A null string is how a missing asset reaches this method, since readAsset returns null
        // when the file cannot be opened.
        if (json == null) {
            responseData.setErrorCode(ResponseData.ERROR_NOT_FOUND);
            responseData.setErrorString("测试用例文件找不到哦#'o'#");
            responseData.setAcceptTime(String.valueOf(System.currentTimeMillis()));
            return responseData;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> ite = jsonObject.keys();

            while (ite.hasNext()) {
                String key = ite.next();

                // fields is created on the first key, so an empty object "{}" skips the loop and
                // leaves fields null with no error code, message or time set.
                if (responseData.fields == null) {
                    responseData.fields = new HashMap<String, Object>();
                }

                if ("cardlist".equals(key)) {
                    JSONArray json_array = jsonObject.getJSONArray("cardlist");

                    // Each element is read as a string and parsed by this same method, so children
                    // keep array order. An element that is not valid JSON becomes a child with
                    // ERROR_PARSE instead of failing the parent.
                    for (int i = 0; i < json_array.length(); i++) {
                        if (responseData.children == null) {
                            responseData.children = new ArrayList<ResponseData>();
                        }

                        if (json_array.getString(i) != null) {
                            PayDataSource resp = parse(json_array.getString(i));
                            responseData.children.add((ResponseData) resp);
                        }
                    }
                }

                // cardlist is also kept here as its raw JSONArray, next to the parsed children.
                responseData.fields.put(key, jsonObject.get(key));
                // The message and time are rewritten on every key, so the last key iterated
                // decides them. The error code is ERROR_NONE only when there is no errorcode key.
                if ("errorcode".equals(key)) {
                    // The value goes through toString and parseInt, so both 12 and "12" give 12.
                    // Non-numeric text throws NumberFormatException, which the JSONException
                    // handler below does not catch.
                    responseData.setErrorCode(Integer.parseInt(jsonObject.get("errorcode").toString()));
                } else if (!jsonObject.has("errorcode")) {
                    responseData.setErrorCode(ResponseData.ERROR_NONE);
                }

                if ("errormsg".equals(key)) {
                    responseData.setErrorString(jsonObject.get("errormsg").toString());
                } else {
                    responseData.setErrorString("毫无疑问成功啦^_^Y");
                }

                if ("accept_time".equals(key)) {
                    responseData.setAcceptTime(jsonObject.get("accept_time").toString());
                } else {
                    responseData.setAcceptTime(String.valueOf(System.currentTimeMillis()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If getJSONArray throws partway through the keys, the keys already stored stay in
            // fields alongside the ERROR_PARSE status.
            responseData.setErrorCode(ResponseData.ERROR_PARSE);
            responseData.setErrorString("JSON解析错误了~.~*");
            responseData.setAcceptTime(String.valueOf(System.currentTimeMillis()));
        }
        return responseData;
    }

    @Override
    public void consume(PayDataSource ds) {

    }

}
