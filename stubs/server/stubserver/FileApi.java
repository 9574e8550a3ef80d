/*
 * Stand-in for the shop's server, which can't be had: its files. Uploads (the app's
 * RequestUtils.uploadImages; a multipart body or the raw file) are kept in memory and served back
 * under /upload/; the placeholder images (/img/), the materials' downloadable files (/files/) and
 * the uploads are served by path, with or without the CDN prefix /agentmobilehbl/ert the app puts
 * before material links and notice images; web pages (*.html) come from the state's "pages".
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Pattern;

import static stubserver.StubServer.str;

final class FileApi {

    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "txt", "text/plain; charset=utf-8", "html", "text/html; charset=utf-8");

    private final StubServer s;

    FileApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("POST", "/agentmobilehbl/api/1/upload/(\\w+)", this::upload);
        s.route("GET", "(?:/agentmobilehbl/ert)?(/(?:img|files|upload)/[\\w.-]+)", this::file);
        s.route("GET", "/.*\\.html", r -> {
            JsonObject pages = s.obj("pages");
            if (!pages.has(r.path)) {
                return StubServer.Resp.json(404, StubServer.failure("404", "页面不存在：" + r.path));
            }
            return StubServer.Resp.bytes(TYPES.get("html"), str(pages, r.path).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Keeps the uploaded file; answers its path (a full URL) for applyOrder/confirm. */
    private StubServer.Resp upload(StubServer.Req r) {
        byte[] data = r.body;
        String name = "upload";
        String type = r.headers.getFirst("Content-Type");
        type = type == null ? "" : type;
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && b >= 0) {
            // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
            String text = new String(r.body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            data = null;
            for (String part : text.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String body = part.substring(head + 4);
                body = body.endsWith("\r\n") ? body.substring(0, body.length() - 2) : body;
                int fn = headers.indexOf("filename=\"");
                if (fn >= 0 || data == null) {
                    data = body.getBytes(StandardCharsets.ISO_8859_1);
                    name = fn >= 0 ? headers.substring(fn + 10, headers.indexOf('"', fn + 10)) : name;
                    type = headers.toLowerCase().contains("content-type: image/png") ? "image/png" : type;
                }
                if (fn >= 0) {
                    break;
                }
            }
        }
        if (data == null || data.length == 0) {
            return StubServer.Resp.json(AgentApi.refuse("1", "上传文件为空"));
        }
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase()
                : type.contains("png") ? "png" : "jpg";
        String id = s.nextId("");
        String path = "/upload/" + id + "." + ext.replaceAll("\\W", "");
        s.uploads.put(path, data);
        JsonObject meta = new JsonObject();
        meta.addProperty("id", id);
        meta.addProperty("kind", r.group(1));
        meta.addProperty("path", path);
        meta.addProperty("name", name);
        meta.addProperty("size", data.length);
        meta.addProperty("time", StubServer.now());
        s.list("uploads").add(meta);
        return StubServer.Resp.json(AgentApi.ok("上传成功", "path", path));
    }

    private StubServer.Resp file(StubServer.Req r) throws IOException {
        String path = r.group(1);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String type = TYPES.getOrDefault(ext, "application/octet-stream");
        byte[] data = s.uploads.get(path);
        if (data == null && !path.startsWith("/upload/")) {
            try (InputStream in = StubServer.class.getResourceAsStream("/stubserver" + path)) {
                data = in == null ? null : in.readAllBytes();
            }
        }
        if (data == null) {
            return StubServer.Resp.json(404, StubServer.failure("404", "文件不存在：" + path));
        }
        return StubServer.Resp.bytes(type, data);
    }
}
