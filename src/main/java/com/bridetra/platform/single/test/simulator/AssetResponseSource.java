/*
 * Serves canned HTTP responses from the Android assets under simulator/HttpSimulator, choosing the
 * file from the request code and sometimes the request body. getResponseByTag must run first for a
 * request: it stores requestCode and starts fileKey, a file-name stem such as "120_RESPONSE",
 * which getResponseByBody then extends or replaces. .json files are parsed whole, and .jset files
 * hold one JSON response per line, from which loadFromList picks one. Verification-code requests
 * (136 to 138) keep lastVerifyCode between calls, so a later request repeating the issued code
 * loads a "_SECOND_RESPONSE_SUCCESS" file. All of this is instance state, so the calls for one
 * request must not interleave with another's.
 */
package com.bridetra.platform.single.test.simulator;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.platform.single.test.response.JsonResponseParser;
import com.bridetra.platform.single.test.response.ResponseData;

public class AssetResponseSource implements ResponseSource {

    /**
     * Name pieces joined with SEPARATOR into file stems, for example
     * "136_SECOND_RESPONSE_SUCCESS".
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILED = "FAILED";
    public static final String REQUEST = "REQUEST";
    public static final String RESPONSE = "RESPONSE";
    public static final String SECOND = "SECOND";
    public static final String SEPARATOR = "_";

    /**
     * Line selectors for loadFromList. PICK_OFFSET and PICK_INDEX read a second argument, type[1].
     */
    public static final int PICK_RANDOM = 1;
    public static final int PICK_NEXT = 2;
    public static final int PICK_PREVIOUS = 3;
    public static final int PICK_OFFSET = 4;
    public static final int PICK_FIRST = 5;
    public static final int PICK_LAST = 6;
    public static final int PICK_MIDDLE = 7;
    public static final int PICK_INDEX = 8;

    Context context;
    AssetManager assets = null;
    /**
     * The loaders append the extension to this builder in place, so each stem supports one load.
     */
    StringBuilder fileKey = null;
    String baseDir = "";
    /**
     * Kept so that getResponseByBody, which gets no code, knows which request it is serving.
     */
    int requestCode;

    boolean pending = false;

    /**
     * Last code issued to a client. It survives between requests, so a second request can be
     * checked against it.
     */
    String lastVerifyCode = null;
    /**
     * Cursor for sequential picks. It is shared by every .jset file, not kept per file.
     */
    int nextIndex = 0;

    public AssetResponseSource(Context context) {
        this.context = context;
        assets = this.context.getAssets();
    }

    /**
     * 通过请求code获取返回数据
     */
    @Override
    public ResponseData getResponseByTag(int requestCode) {
        // Reset on every call, which undoes any directory set earlier by loadByPath.
        baseDir = "simulator/HttpSimulator";
        ResponseData data = null;
        fileKey = new StringBuilder(String.valueOf(requestCode));
        this.requestCode = requestCode;

        // 验证码相关请求，需根据请求Body处理
        if (requestCode == 136
                || requestCode == 137
                || requestCode == 138) {

            // Returning null makes the client fall through to getResponseByBody, with fileKey
            // still just the bare code for it to extend.
            return data;

        } else if (requestCode == 135) {

            fileKey.append(SEPARATOR).append(RESPONSE);
            // .jset files hold one JSON response per line. loadFromList returns null when the file
            // is missing, so the tag is only set on a loaded response.
            data = loadFromList(PICK_RANDOM);
            if (data != null) {
                data.setTag(this.requestCode);
            }
            return data;

        } else if (requestCode == 134) {

            fileKey.append(SEPARATOR).append(RESPONSE);
            data = loadFromList(PICK_NEXT);
            if (data != null) {
                data.setTag(this.requestCode);
            }
            return data;

        } else if (requestCode == 133) {

            // 需根据请求Body中的bindId处理
            fileKey.append(SEPARATOR).append(RESPONSE);
            // The stem built here is discarded, because getResponseByBody replaces fileKey with a
            // name found through SimulatorIndex.
            return null;

        } else {

            fileKey.append(SEPARATOR).append(RESPONSE);
            // Loads "<code>_RESPONSE.json". A missing file still gives non-null data with
            // ERROR_NOT_FOUND, so the client never falls through to the URL or body lookups for
            // these codes.
            data = loadJsonResponse();
            data.setTag(this.requestCode);
            return data;
        }

    }

    /**
     * 通过url获取返回数据（未实现，返回null）
     */

    @Override
    public ResponseData getResponseByUrl(String url) {

        return null;
    }

    /**
     * 通过请求Body获取返回数据
     */
    @Override
    public ResponseData getResponseByBody(String requestData) {

        ResponseData data = null;

        if (this.requestCode == 136
                || this.requestCode == 137
                || this.requestCode == 138) {

            String requestVerifyCode = null;
            try {
                // Bad JSON or a missing key leaves the code null and leads to the FAILED file
                // below. The cast expects verifycode to be a JSON string.
                requestVerifyCode = (String) new JSONObject(requestData).get("verifycode");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (requestVerifyCode != null) {
                // A match needs an earlier issued code plus an identical, non-empty request code.
                // The comparison keeps padding: an issued "  4821" does not match "4821".
                if (lastVerifyCode != null && !"".equals(requestVerifyCode)
                        && requestVerifyCode.equals(lastVerifyCode)) {
                    // 代表检验成功
                    fileKey.append(SEPARATOR).append(SECOND).append(SEPARATOR).append(RESPONSE)
                            .append(SEPARATOR)
                            .append(SUCCESS);
                    data = loadJsonResponse();
                    data.setTag(this.requestCode);
                    return data;
                } else {

                    // %6d pads to six characters with leading spaces. For example, Math.random()
                    // 0.0048 gives 4799, formatted as "  4799".
                    lastVerifyCode = String.format("%6d", (int) (Math.random() * 999999));
                    Log.d("verifycode:", lastVerifyCode);
                    fileKey.append(SEPARATOR).append(RESPONSE);
                    data = loadJsonResponse();
                    // Code 136 returns an empty verifycode, so the client must take the code from
                    // the log. Codes 137 and 138 put the issued code in the response itself.
                    if (this.requestCode == 136) {
                        data.fields.put("verifycode", "");
                    } else {
                        data.fields.put("verifycode", lastVerifyCode);
                    }
                    data.setTag(this.requestCode);
                    return data;
                }
            }
            // Reached only when the request's verifycode could not be read.
            fileKey.append(SEPARATOR).append(SECOND).append(SEPARATOR).append(RESPONSE)
                    .append(SEPARATOR)
                    .append(FAILED);

            data = loadJsonResponse();
            data.setTag(this.requestCode);
            return data;

        } else if (this.requestCode == 133) {
            // 目前只扫描根目录的文件
            String bindid = null;
            try {
                bindid = new JSONObject(requestData).getString("bindId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // findFirst searches the whole index rather than the filtered set, so the result is a
            // file with a name part equal to the request code, "133".
            SimulatorIndex.SimulatorFile file = new SimulatorIndex(assets).filter("bindid=".concat(bindid)).findFirst(
                    String.valueOf(requestCode));
            if (file != null) {
                fileKey = new StringBuilder(file.baseName);
                return loadJsonResponse();
            }
        }

        return null;
    }

    private ResponseData loadJsonResponse() {
        // Mutates fileKey, so calling this twice without a new stem would look for a "….json.json"
        // file.
        String fullName = fileKey.append(".json").toString();
        String json = readAsset(baseDir + File.separator + fullName);
        JsonResponseParser parser = new JsonResponseParser();
        return (ResponseData) parser.parse(json);
    }

    /**
     * With no arguments type[0] throws ArrayIndexOutOfBoundsException.
     */
    private ResponseData loadFromList(int... type) {

        // Returns null when the .jset file is missing or empty, because readLines returns null in
        // both cases.
        String fullName = fileKey.append(".jset").toString();
        List<String> lines = readLines(baseDir + File.separator + fullName);

        ResponseData data = null;

        if (lines != null) {

            // This local holds the chosen line and shadows the field cursor. Only the cursor-based
            // cases read and advance the field.
            int nextIndex = 0;
            int size = lines.size();
            int currentType = type[0];

            switch (currentType) {
                case PICK_RANDOM:
                    // Any line from 0 to size-1 with equal chance.
                    nextIndex = (int) (Math.random() * size);
                    break;
                case PICK_NEXT:
                    nextIndex = this.nextIndex;
                    // Cycles through the lines: with 3 lines, successive calls read 0, 1, 2, then
                    // 0 again.
                    this.nextIndex = (this.nextIndex + 1) % size;
                    break;
                case PICK_PREVIOUS:
                    nextIndex = this.nextIndex;
                    this.nextIndex = (this.nextIndex - 1) % size;
                    break;
                case PICK_OFFSET:
                    nextIndex = this.nextIndex;
                    this.nextIndex = (this.nextIndex + type[1]) % size;
                    break;
                case PICK_FIRST:
                    nextIndex = 0;
                    break;
                case PICK_LAST:
                    nextIndex = size - 1;
                    break;
                case PICK_MIDDLE:
                    // Lower middle: 4 lines give index 1, and 5 lines give index 2.
                    nextIndex = (size - 1) / 2;
                    break;
                case PICK_INDEX:
                    nextIndex = type[1] % size;
                    break;
            }
            // Blank lines are kept by readLines, so picking one gives a ResponseData with
            // ERROR_PARSE.
            String json = lines.get(nextIndex);

            if (json != null) {
                JsonResponseParser parser = new JsonResponseParser();
                data = (ResponseData) parser.parse(json);
            }
        }

        return data;
    }

    /**
     * 通过路径获取返回数据
     */
    public ResponseData loadByPath(String targetFileName, String rBaseDir) {
        ResponseData resp = null;

        try {
            String extension = targetFileName.split("\\.")[1];
            if ("json".equals(extension)) {
                fileKey = new StringBuilder(targetFileName.split("\\.")[0]);
                if (rBaseDir != null) {
                    baseDir = rBaseDir;
                }
                resp = loadJsonResponse();
            } else if ("jset".equals(extension)) {
                fileKey = new StringBuilder(targetFileName.split("\\.")[0]);
                if (rBaseDir != null) {
                    baseDir = rBaseDir;
                }
                resp = loadFromList(PICK_RANDOM);
            }

        } catch (PatternSyntaxException ex) {
            return null;
        } catch (IndexOutOfBoundsException ex) {
            return null;
        } catch (NullPointerException ex) {
            return null;
        }
        return resp;
    }

    public String readAsset(String fileName) {
        String json = null;

        try {
            // A missing asset returns null from the catch, which the parser turns into
            // ERROR_NOT_FOUND.
            InputStream is = assets.open(fileName);
            int len = 0;
            byte[] b = new byte[1024];
            StringBuffer sb = new StringBuffer();

            // Reads in 1024-byte chunks, decoding each chunk with the platform default charset.
            while ((len = is.read(b)) > 0) {
                sb.append(new String(b, 0, len));
            }

            json = sb.toString();

            is.close();
        } catch (IOException e) {
            return null;
        }
        return json;
    }

    /**
     * Returns null for both a missing file and an empty one, since the list is created only when
     * the first line is read.
     */
    public List<String> readLines(String filePath) {
        InputStream is;
        List<String> result = null;

        try {
            is = assets.open(filePath);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line = null;
            while ((line = br.readLine()) != null) {

                if (result == null) {
                    result = new ArrayList<String>();
                }

                result.add(line);
            }

        } catch (IOException e) {

        }

        return result;
    }
}
