/*
 * Sends a POST over HttpURLConnection whose body is either JSON or a multipart/form-data stream.
 * writeParams writes the parameter values and writeFiles appends one part per file. upload adds
 * the closing boundary for multipart, reads the status and reports an ApiResponse through the
 * listener. All multipart bodies use the single BOUNDARY chosen when the class loads, and
 * getMimeType picks each file part's Content-Type from its name. The request parts and the
 * response are also printed to standard output.
 */
package app.device.util;

import app.frame.core.net.ApiResponse;
import lib.framework.core.data.NetResultType;
import lib.framework.core.util.Choice;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.Logger;
import app.frame.core.util.StreamUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Http multipart/form-data 格式数据提交
 */
public class HttpUploader {

    // 文件上传的表单分隔符
    public static final String BOUNDARY = UUID.randomUUID().toString().toLowerCase().replaceAll("-", ""); // 数据分隔线


    /**
     * 上传文本内容和文件内容
     *
     * @param params
     * @param files
     * @param url    链接的URL
     */
    public static void upload(String url, Map<String, Object> header, Map<String, Object> params, Map<String, File> files,boolean isJson, Choice.OnDataReturnListener onReturn) {
        // Only a 200 response marks the result as a success. Any other status, or an exception
        // thrown before the callback, reaches onReturn with NET_CONNECT_FAIL.
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        BufferedReader reader = null;
        ApiResponse result = new ApiResponse();
        result.setNetResultType(NetResultType.NET_CONNECT_FAIL);
        // Guards against a second callback. Once onReturn has been called, a later exception while
        // reading the body is only logged.
        boolean returned = false;
        try {
            URL httpUrl = new URL(url);

            // 根据URL连接打开HttpURLConnection连接
            conn = (HttpURLConnection) httpUrl.openConnection();
            //设置是否使用缓存
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 设置连接主机超时时间
            conn.setConnectTimeout(1000 * 10);
            // 设置从主机读取数据超时
            conn.setReadTimeout(1000 * 10);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            conn.setRequestProperty("Charset", "UTF-8");

            // JSON mode sets application/json and skips the closing boundary. The body is then
            // just the concatenated param values, so a single entry holding the JSON text yields a
            // JSON body. Multipart mode names BOUNDARY in the header so the server can split the
            // parts.
            if (isJson){
                conn.setRequestProperty("Content-Type", "application/json");
            }else {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                        + BOUNDARY);

            }
            // Caller headers are set after the defaults, so a key such as Content-Type replaces
            // the value chosen above. Each value is sent in its string form.
            if (header != null && !header.isEmpty()) {
                Set<Map.Entry<String, Object>> entries = header.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue() + "");
                }
            }
            // Request headers can only be set before connect, and the body is written after it.
            conn.connect();
            // 定义数据格式的输出流
            outStream = new DataOutputStream(conn.getOutputStream());
            //写入参数部分[这是字节流]
            writeParams(params, outStream);
            //写入上传文件部分[这是字节流]
            writeFiles(files, outStream);
            //上传结尾部分
            if (!isJson) {
                // With a boundary abc, the trailer is --abc-- followed by CRLF, which ends the
                // multipart body.
                byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
                outStream.write(end_data);
            }
            outStream.flush();

            System.out.println("======================响应体=========================");
            // getResponseCode blocks until the status line arrives. The ten-second connect and
            // read timeouts apply here.
            System.out.println("ResponseCode:" + conn.getResponseCode() + ",ResponseMessage:" + conn.getResponseMessage());

            InputStream inputStream;
            // Only a 200 body is parsed into resultString and resultMap. Other statuses keep the
            // failure result and read the error stream only for the log.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                String ret=StreamUtils.readString(inputStream);
                result.setResultString(ret);
                result.setResultMap(JsonUtils.parseMap(ret));
                result.setNetResultType(NetResultType.NET_CONNECT_SUCCESS);
            }else{
                inputStream = conn.getErrorStream();
            }

            // The callback fires as soon as the status is handled, before the logging read below.
            if (onReturn != null) {
                returned = true;
                onReturn.onDateReturn(result);
            }
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = null;
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            System.out.println("返回报文:" + buffer.toString());
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            if (onReturn != null && !returned) {
                onReturn.onDateReturn(result);
            }
        } finally {
            // The connection is disconnected before the streams are closed; an IOException from
            // closing is logged, not thrown.
            try {
                if (conn != null){
                    conn.disconnect();
                }
                if (outStream != null){
                    outStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Logger.logException(e.getMessage(), e);
            }
        }
    }

    /**
     * Matches by lower-case file suffix only, so "photo.PNG", or a name without a listed suffix,
     * falls back to application/octet-stream. "scan.jpe" gives image/jpeg.
     */
    public static String getMimeType(File file) {
        String mime = null;
        String url = file.getName();
        if (!"".equals(null)) {
            if (url.endsWith(".png")) {
                mime = "image/png";
            } else if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".jpe")) {
                mime = "image/jpeg";
            } else if (url.endsWith(".gif")) {
                mime = "image/gif";
            } else if (url.endsWith(".ico")) {
                mime = "image/x-icon";
            } else if (url.endsWith(".txt")) {
                mime = "text/plain";
            } else if (url.endsWith(".doc")) {
                mime = "application/msword";
            } else if (url.endsWith(".html") || url.endsWith(".xhtml")) {
                mime = "text/html";
            } else if (url.endsWith(".pdf")) {
                mime = "application/pdf";
            } else if (url.endsWith(".ppt")) {
                mime = "application/x-ppt";
            } else if (url.endsWith(".xml") || url.endsWith(".xsl")) {
                mime = "text/xml";
            }
        }
        if (mime == null || "".equals(mime)) {
            mime = "application/octet-stream";
        }
        return mime;
    }

    /**
     * Each file becomes one part: a boundary line, Content-Disposition with the map key as field
     * name and the file name, Content-Type, an 8bit transfer line, a blank line, the raw bytes and
     * a closing CRLF. Parts follow the map's iteration order, and a null or empty map writes
     * nothing.
     */
    public static void writeFiles(Map<String, File> fileMap, OutputStream os) throws Exception {
        String terminal = "请求上传文件部分:\n";
        InputStream fis = null;
        try {
            if (fileMap != null && !fileMap.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                    sb.setLength(0);
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"");
                    sb.append(entry.getKey());
                    sb.append("\"; filename=\"");
                    sb.append(entry.getValue().getName());
                    sb.append("\"");
                    sb.append("\r\n");
                    sb.append("Content-Type:");
                    sb.append(getMimeType(entry.getValue()));
                    sb.append("\r\n");
                    sb.append("Content-Transfer-Encoding: 8bit");
                    sb.append("\r\n");
                    sb.append("\r\n");

                    os.write(sb.toString().getBytes());

                    fis = new FileInputStream(entry.getValue());
                    // Copies in 1 MiB chunks and writes only the len bytes each read returns, so
                    // the last partial chunk is not padded.
                    byte[] buffer = new byte[1024 * 1024];
                    int len = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    fis.close();

                    os.write("\r\n".getBytes());
                    os.flush();
                    // Only the part headers go into the log text, not the file bytes.
                    terminal += sb.toString();
                }
            } else {
                terminal += "空";
            }
            System.out.println(terminal);
        } catch (Exception e) {
            Logger.logError("writeFile failed", e);
            // Failures are logged and rethrown wrapped, so the catch in upload reports the failure
            // result.
            throw new Exception(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Logger.logError("writeFile FileInputStream close failed", e);
                    throw new Exception(e);
                }
            }
        }
    }

    /**
     * Writes the string form of every parameter value back to back, with no keys or separators.
     * For example, {a="x", b="y"} in that iteration order gives "xy". A null or empty map writes
     * nothing.
     */
    public static void writeParams(Map<String, Object> paramMap, OutputStream os) throws Exception {
        try {
            String terminal = "请求参数部分:\n";
            if (paramMap != null && !paramMap.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    sb.append(entry.getValue());
                }
                os.write(sb.toString().getBytes());
                os.flush();
                terminal += sb.toString();
            } else {
                terminal += "空";
            }
            System.out.println(terminal);
        } catch (Exception e) {
            Logger.logException("writeParams failed", e);
            throw new Exception(e);
        }
    }




}
