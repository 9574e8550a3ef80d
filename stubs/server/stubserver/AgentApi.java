/*
 * Stand-in for the shop's server, which can't be had: the /agentmobilehbl/api/1/... family.
 * REST calls (GET, POST with a JSON body, DELETE); the app's token comes in the accessToken
 * header and is not checked (there is one account). Answers are {"status":1,"message":...,
 * "code":"0"} with the data fields at the top level; a refusal is status 0 with a message.
 * profile/basicInfo answers status 0, the value every screen that reads it takes for success.
 * The address lists answer a bare JSON array, as the pickers read them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.array;
import static stubserver.StubServer.find;
import static stubserver.StubServer.intOf;
import static stubserver.StubServer.money;
import static stubserver.StubServer.newestFirst;
import static stubserver.StubServer.num;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

final class AgentApi {

    private interface Rest {
        JsonObject call(StubServer.Req r, JsonObject in) throws Exception;
    }

    private final StubServer s;

    AgentApi(StubServer s) {
        this.s = s;
    }

    void register() {
        rest("app/upgrade", (r, in) -> {
            JsonObject app = s.obj("app");
            return ok("获取成功", "version", app.get("version"), "mandatoryFlag", app.get("mandatoryFlag"),
                    "description", app.get("description"), "url", app.get("url"));
        });
        // trainings: the account's attendees, balance check, sign-up and payment by balance or WeChat
        rest("training/attendees", (r, in) -> attendees());
        rest("training/checkAccountAvailable/(\\w+)(?:/(\\d+))?", this::checkAccount);
        rest("training/signUpByAccount/(\\w+)", (r, in) -> signUp(r.group(1), in, true));
        rest("training/signUpByWx/(\\w+)", (r, in) -> signUp(r.group(1), in, false));
        rest("training/payByAccount/(\\w+)", (r, in) -> pay(r.group(1), in, true));
        rest("training/payByWx/(\\w+)", (r, in) -> pay(r.group(1), in, false));
        rest("training/list", (r, in) -> ok("获取成功", "trainingAttendVOList",
                page(attendViews(), pageNo(in), pageSize(in))));
        // profile and account
        rest("profile/basicInfo", (r, in) -> {
            JsonObject o = s.obj("profile").deepCopy();
            o.addProperty("status", 0);
            o.addProperty("message", "获取成功");
            o.addProperty("code", "0");
            return o;
        });
        rest("profile/updateAgent", (r, in) -> updateAgent(in));
        rest("profile/upUserInfoToAliyun", (r, in) -> {
            s.db().addProperty("aliyunSync", StubServer.now());
            return ok("上传成功");
        });
        rest("profile/accountInfo", (r, in) -> ok("获取成功", "availableBalance", money(s.balance())));
        rest("profile/personalCenter", (r, in) -> ok("获取成功", "avaliableBalance", money(s.balance()),
                "availableBalance", money(s.balance()), "score", str(s.obj("account"), "score")));
        rest("profile/myfriends/direct/list", (r, in) -> ok("获取成功", "memberVOs",
                page(objects(s.list("friends")), pageNo(in), pageSize(in))));
        rest("profile/direct/list", (r, in) -> ok("获取成功",
                "agents", page(objects(s.list("directAgents")), pageNo(in), pageSize(in)),
                "stores", page(objects(s.list("directStores")), pageNo(in), pageSize(in))));
        rest("profile/scoreAccountInfo", (r, in) -> ok("获取成功", "score", str(s.obj("account"), "score"),
                "details", page(newestFirst(s.list("scoreRecords"), "createDateStr"), pageNo(in), pageSize(in))));
        rest("scoreExchange/exchange/list", (r, in) -> ok("获取成功", "scoreExchangeVOList",
                page(newestFirst(s.list("exchanges"), "exchangeDateTime"), pageNo(in), pageSize(in))));
        rest("statistics/rebate/total", (r, in) -> {
            double sum = 0;
            for (JsonObject o : objects(s.list("rebates"))) {
                sum += num(o, "amount", 0);
            }
            return ok("获取成功", "availableBalance", money(s.balance()), "totalRebate", money(sum),
                    "count", String.valueOf(s.list("rebates").size()));
        });
        rest("statistics/rebate/list", (r, in) -> ok("获取成功", "statisVOs",
                page(newestFirst(s.list("rebates"), "createDateStr"), pageNo(in), pageSize(in))));
        // regions and agents
        s.route(null, "/agentmobilehbl/api/1/address/provinceList", r -> StubServer.Resp.json(s.list("provinces")));
        s.route(null, "/agentmobilehbl/api/1/address/cityList/(\\w+)",
                r -> StubServer.Resp.json(filter("cities", "province_id", r.group(1))));
        s.route(null, "/agentmobilehbl/api/1/address/districtList/(\\w+)",
                r -> StubServer.Resp.json(filter("districts", "city_id", r.group(1))));
        rest("address/checkAvailable", (r, in) -> checkArea(in));
        rest("geo/index", (r, in) -> ok("获取成功", "agents", s.list("agents")));
        rest("store/save", (r, in) -> saveStore(in));
        // notices
        rest("pushMessage/list", (r, in) -> ok("获取成功", "messageRecordList",
                page(newestFirst(s.list("notices"), "messageDateTime"), pageNo(in), pageSize(in))));
        rest("pushMessage/read/(\\w+)", (r, in) -> readNotice(r.group(1)));
        rest("pushMessage/delete/(\\w+)", (r, in) -> {
            JsonObject n = find(s.list("notices"), "id", r.group(1));
            if (n == null) {
                return refuse("404", "通知不存在");
            }
            s.list("notices").remove(n);
            return ok("删除成功");
        });
        // QR code and materials
        // full URLs: MineMaxCardFragment downloads them as they come
        rest("qr/limit", (r, in) -> ok("获取成功", "path", s.base() + str(s.obj("qr"), "path"),
                "shortPath", s.base() + str(s.obj("qr"), "shortPath")));
        rest("material/list", (r, in) -> ok("获取成功", "materials",
                page(objects(s.list("materials")), pageNo(in), pageSize(in))));
        // bank cards and withdrawals
        rest("bank/availableBanks", (r, in) -> ok("获取成功", "banks", s.list("banks")));
        rest("bankcard/get", (r, in) -> ok("获取成功", "bankCards", s.list("bankCards")));
        rest("bankcard/save", (r, in) -> saveCard(in));
        rest("bankcard/delete/(\\w+)", (r, in) -> {
            JsonObject c = find(s.list("bankCards"), "id", r.group(1));
            if (c == null) {
                return refuse("404", "银行卡不存在");
            }
            s.list("bankCards").remove(c);
            return ok("解绑成功");
        });
        rest("withdraw/request", (r, in) -> withdraw(in));
        rest("withdraw/myWithdrawLog", (r, in) -> withdrawLog(in));
        // apply orders (voucher upload is in FileApi)
        rest("applyOrder/check", (r, in) -> {
            boolean open = false;
            for (JsonObject o : objects(s.list("applyOrders"))) {
                open |= str(o, "status").equals("0");
            }
            return ok("获取成功", "result", new JsonPrimitive(open));
        });
        rest("applyOrder/create", (r, in) -> createApplyOrder(in));
        rest("applyOrder/confirm", (r, in) -> confirmApplyOrder(in));
    }

    private void rest(String path, Rest h) {
        s.route(null, "/agentmobilehbl/api/1/" + path, r -> StubServer.Resp.json(h.call(r, r.json())));
    }

    /** {"status":1,"message":message,"code":"0"} plus key, value pairs (values: JsonElement, String, or null). */
    static JsonObject ok(String message, Object... keyValues) {
        JsonObject o = refuse("0", message);
        o.addProperty("status", 1);
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement e) {
                o.add((String) keyValues[i], e);
            } else {
                o.addProperty((String) keyValues[i], v == null ? null : v.toString());
            }
        }
        return o;
    }

    static JsonObject refuse(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", message);
        o.addProperty("code", code);
        return o;
    }

    private static int pageNo(JsonObject in) {
        return intOf(in, "page", intOf(in, "pageNum", 1));
    }

    private static int pageSize(JsonObject in) {
        return intOf(in, "pageSize", 10);
    }

    private JsonArray filter(String list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(s.list(list))) {
            if (str(o, key).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- trainings

    /** The account's attendees as reported on the profile: the member, and a second one if given. */
    private List<JsonObject> profileAttendees() {
        JsonObject p = s.obj("profile");
        List<JsonObject> l = new ArrayList<>();
        if (!str(p, "identityCard").isEmpty()) {
            l.add(person(str(p, "legalPerson"), str(p, "phone"), str(p, "identityCard")));
            if (!str(p, "description").isEmpty()) {
                l.add(person(str(p, "description"), str(p, "hotline"), str(p, "identityCard2")));
            }
        }
        return l;
    }

    private static JsonObject person(String name, String phone, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("phone", phone);
        o.addProperty("identityCard", id);
        return o;
    }

    private JsonObject attendees() {
        List<JsonObject> l = profileAttendees();
        if (l.isEmpty()) {
            return refuse("891000", "请先到个人中心完成参会人员信息报备！");
        }
        JsonObject training = new JsonObject();
        training.add("attendees", array(l));
        return ok("获取成功", "training", training);
    }

    /** Why a training takes no sign-up, or null when it does. */
    private static String closed(JsonObject t) {
        if (t == null) {
            return "培训不存在";
        }
        if (!str(t, "active").equals("1") || str(t, "expiryDateStr").compareTo(StubServer.today()) < 0) {
            return "该培训报名已截止";
        }
        return null;
    }

    private JsonObject checkAccount(StubServer.Req r, JsonObject in) {
        JsonObject t = find(s.list("trainings"), "id", r.group(1));
        if (t == null) {
            return refuse("404", "培训不存在");
        }
        int count = r.group(2) == null ? 1 : Integer.parseInt(r.group(2));
        double amount = num(t, "registrationFee", 0) * count;
        boolean available = s.balance() >= amount;
        JsonObject o = ok(available ? "余额充足" : "账户余额不足", "amount", money(amount));
        o.addProperty("available", available);
        return o;
    }

    private JsonObject attendOf(String trainingId) {
        return find(s.list("trainingAttends"), "trainingId", trainingId);
    }

    /**
     * Sign-up for a training: by balance (paid at once, the balance lowered) or by WeChat (recorded
     * unpaid; the answer is the order data the WeChat SDK takes). The attendees come from the body
     * (attendName, secondAttendName, ...); a body without them keeps those of an unpaid sign-up
     * being paid again, or takes the profile's first attendee for a new one.
     */
    private JsonObject signUp(String trainingId, JsonObject in, boolean byAccount) {
        JsonObject t = find(s.list("trainings"), "id", trainingId);
        String why = closed(t);
        if (why != null) {
            return refuse(t == null ? "404" : "1", why);
        }
        JsonObject a = attendOf(trainingId);
        if (a != null && (byAccount || a.get("paid").getAsBoolean())) {
            return refuse("1", "您已报名该培训");
        }
        boolean isNew = a == null;
        if (isNew) {
            a = new JsonObject();
            a.addProperty("id", s.nextId(""));
            a.addProperty("trainingId", trainingId);
            a.addProperty("agentId", str(s.obj("profile"), "id"));
            a.addProperty("businessId", "");
            a.addProperty("paidWay", "");
            a.addProperty("paidDateStr", "");
            a.addProperty("paidAmount", "0.00");
            a.addProperty("signedIn", false);
            a.addProperty("paid", false);
        }
        if (!takeAttendees(a, in) && isNew) {
            List<JsonObject> people = profileAttendees();
            JsonObject first = people.isEmpty() ? person("", "", "") : people.get(0);
            a.addProperty("attendName", str(first, "name"));
            a.addProperty("attendPhone", str(first, "phone"));
            a.addProperty("attendId", str(first, "identityCard"));
            a.addProperty("secondAttendName", "");
            a.addProperty("secondAttendPhone", "");
            a.addProperty("secondAttendId", "");
        }
        int count = countAttendees(a);
        if (count == 0) {
            return refuse("891000", "请先选择参会人！");
        }
        double amount = num(t, "registrationFee", 0) * count;
        if (byAccount && s.balance() < amount) {
            return refuse("1", "账户余额不足");
        }
        a.addProperty("signUpDateStr", StubServer.now());
        if (isNew) {
            s.list("trainingAttends").add(a);
        }
        if (byAccount) {
            markPaid(a, t, amount);
            return ok("报名成功");
        }
        s.payment("training", str(a, "id"), "wxpay", amount, "asked");
        return ok("请在微信中完成支付", "wxPayAppOrderResult", wxOrder(str(a, "id"), amount));
    }

    /**
     * Copies the attendees the body carries (attendName, secondAttendName, ...) onto the sign-up;
     * false when it carries none.
     */
    private static boolean takeAttendees(JsonObject a, JsonObject in) {
        if (!in.has("attendName") && !in.has("secondAttendName")) {
            return false;
        }
        for (String k : new String[]{"attendName", "attendPhone", "attendId", "secondAttendName", "secondAttendPhone", "secondAttendId"}) {
            a.addProperty(k, str(in, k));
        }
        return true;
    }

    /** Sets totalAttend to the number of named attendees and returns it. */
    private static int countAttendees(JsonObject a) {
        int count = (str(a, "attendName").isEmpty() ? 0 : 1) + (str(a, "secondAttendName").isEmpty() ? 0 : 1);
        a.addProperty("totalAttend", String.valueOf(count));
        return count;
    }

    /** Payment of an unpaid sign-up (by its attend id), for the attendees the body carries, as a sign-up takes them. */
    private JsonObject pay(String attendId, JsonObject in, boolean byAccount) {
        JsonObject a = find(s.list("trainingAttends"), "id", attendId);
        if (a == null) {
            return refuse("404", "报名记录不存在");
        }
        if (a.get("paid").getAsBoolean()) {
            return refuse("1", "该报名已支付");
        }
        JsonObject t = find(s.list("trainings"), "id", str(a, "trainingId"));
        takeAttendees(a, in);
        int count = countAttendees(a);
        if (count == 0) {
            return refuse("891000", "请先选择参会人！");
        }
        double amount = num(t, "registrationFee", 0) * count;
        if (!byAccount) {
            s.payment("training", attendId, "wxpay", amount, "asked");
            return ok("请在微信中完成支付", "wxPayAppOrderResult", wxOrder(attendId, amount));
        }
        if (s.balance() < amount) {
            return refuse("1", "账户余额不足");
        }
        markPaid(a, t, amount);
        return ok("支付成功");
    }

    private void markPaid(JsonObject a, JsonObject t, double amount) {
        s.changeBalance(-amount, "培训报名：" + str(t, "name"));
        s.payment("training", str(a, "id"), "account", amount, "done");
        a.addProperty("paid", true);
        a.addProperty("paidWay", "余额支付");
        a.addProperty("paidDateStr", StubServer.now());
        a.addProperty("paidAmount", money(amount));
    }

    /**
     * Unlike a real WeChat Pay order, the appId, partnerId and prepayId here are made-up values,
     * and sign is an MD5 of ref, stamp and amount rather than the WeChat Pay signature made with
     * the merchant's key. A real order carries a prepayId issued by WeChat Pay, so the WeChat SDK
     * cannot complete a payment from this answer.
     */
    private static JsonObject wxOrder(String ref, double amount) {
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject o = new JsonObject();
        o.addProperty("appId", "wx-stub-app");
        o.addProperty("partnerId", "stub-partner");
        o.addProperty("prepayId", "wx-prepay-T" + ref);
        o.addProperty("nonceStr", ShopApi.md5(ref + stamp).substring(0, 16));
        o.addProperty("timeStamp", stamp);
        o.addProperty("packageValue", "Sign=WXPay");
        o.addProperty("sign", ShopApi.md5(ref + stamp + money(amount)).toUpperCase());
        return o;
    }

    /** The sign-ups newest first, each with its training as trainingVO. */
    private List<JsonObject> attendViews() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : newestFirst(s.list("trainingAttends"), "signUpDateStr")) {
            JsonObject v = a.deepCopy();
            v.add("trainingVO", find(s.list("trainings"), "id", str(a, "trainingId")));
            l.add(v);
        }
        return l;
    }

    /** Attendee report (参会人员报备): once only; the second attendee is all or nothing. */
    private JsonObject updateAgent(JsonObject in) {
        JsonObject p = s.obj("profile");
        if (intOf(p, "applyFlag", 0) != 0) {
            return refuse("1", "参会人员已报备，不能修改");
        }
        if (!str(in, "id").isEmpty() && !str(in, "id").equals(str(p, "id"))) {
            return refuse("404", "用户不存在");
        }
        if (str(in, "identityCard").trim().isEmpty()) {
            return refuse("1", "请填写身份证号");
        }
        int second = 0;
        for (String k : new String[]{"description", "hotline", "identityCard2"}) {
            second += str(in, k).trim().isEmpty() ? 0 : 1;
        }
        if (second != 0 && second != 3) {
            return refuse("1", "第二参会人信息不完整");
        }
        for (String k : new String[]{"identityCard", "identityCard2", "hotline", "description"}) {
            p.addProperty(k, str(in, k).trim());
        }
        p.addProperty("applyFlag", 1);
        return ok("报备成功");
    }

    // ---------------------------------------------------------------- regions, stores, notices

    /** Agents of the chosen district (or city, or province); the message says whether the area is taken. */
    private JsonObject checkArea(JsonObject in) {
        String province = str(in, "provinceId");
        if (province.isEmpty()) {
            return refuse("1", "请选择省份！");
        }
        String city = str(in, "cityId");
        String district = str(in, "districtId");
        JsonArray hits = new JsonArray();
        for (JsonObject a : objects(s.list("agents"))) {
            boolean match = str(a, "provinceId").equals(province)
                    && (city.isEmpty() || str(a, "cityId").equals(city))
                    && (district.isEmpty() || str(a, "districtId").equals(district));
            if (match) {
                hits.add(a);
            }
        }
        return ok(hits.size() > 0 ? "该区域已有代理商" : "该区域暂无代理商，可以申请", "agents", hits);
    }

    private JsonObject saveStore(JsonObject in) {
        for (String k : new String[]{"name", "businessOwnerName", "businessOwnerPhone", "styleCode"}) {
            if (str(in, k).trim().isEmpty()) {
                return refuse("1", "终端信息不完整");
            }
        }
        JsonObject st = new JsonObject();
        st.addProperty("id", s.nextId(""));
        for (String k : new String[]{"name", "businessOwnerName", "businessOwnerPhone", "style", "styleCode", "address",
                "provinceId", "cityId", "districtId"}) {
            st.addProperty(k, str(in, k).trim());
        }
        st.addProperty("createDateStr", StubServer.now());
        s.list("stores").add(st);
        return ok("添加成功", "id", str(st, "id"));
    }

    private JsonObject readNotice(String id) {
        JsonObject n = find(s.list("notices"), "id", id);
        if (n == null) {
            return refuse("404", "通知不存在");
        }
        n.addProperty("readFlag", true);
        JsonObject vo = new JsonObject();
        vo.addProperty("id", id);
        vo.addProperty("cdnPath", s.base() + "/agentmobilehbl/ert");
        vo.addProperty("title", str(n, "messageTitle"));
        vo.addProperty("createTimeStr", str(n, "messageDateTime"));
        vo.addProperty("content", str(n, "messageContent"));
        vo.add("pushImages", n.has("pushImages") ? n.get("pushImages") : new JsonArray());
        return ok("获取成功", "messageVO", vo);
    }

    // ---------------------------------------------------------------- bank cards and withdrawals

    private JsonObject saveCard(JsonObject in) {
        JsonObject bank = find(s.list("banks"), "id", str(in, "bankId"));
        String name = str(in, "realName").trim();
        String number = str(in, "cardNumber").replace(" ", "");
        String phone = str(in, "phoneNumber").trim();
        if (bank == null) {
            return refuse("1", "请选择开户银行");
        }
        if (name.isEmpty()) {
            return refuse("1", "请输入持卡人姓名");
        }
        if (!number.matches("\\d{16,19}")) {
            return refuse("1", "银行卡号格式不正确");
        }
        if (!phone.matches("1\\d{10}")) {
            return refuse("1", "手机号格式不正确");
        }
        JsonArray cards = s.list("bankCards");
        JsonObject c = in.has("id") ? find(cards, "id", str(in, "id")) : null;
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", s.nextId(""));
            cards.add(c);
        }
        c.addProperty("ownerId", str(s.obj("profile"), "id"));
        c.addProperty("ownerType", "1");
        c.addProperty("bankId", str(bank, "id"));
        c.addProperty("bankName", str(bank, "name"));
        c.addProperty("bankDetails", str(in, "bankDetails"));
        c.addProperty("realName", name);
        c.addProperty("phoneNumber", phone);
        c.addProperty("cardNumber", number);
        c.addProperty("openingBank", str(in, "bankDetails"));
        return ok("绑定成功", "bankCard", c);
    }

    private JsonObject withdraw(JsonObject in) {
        double amount = num(in, "amount", 0);
        JsonObject card = find(s.list("bankCards"), "id", str(in, "bankCardId"));
        if (amount <= 0) {
            return refuse("1", "请输入提现金额！");
        }
        if (card == null) {
            return refuse("1", "请选择提现银行卡");
        }
        if (amount > s.balance()) {
            return refuse("1", "您当前余额不足不能提现");
        }
        s.changeBalance(-amount, "提现");
        JsonObject w = new JsonObject();
        w.addProperty("id", s.nextId(""));
        w.addProperty("balance", money(amount));
        w.addProperty("status", "1");
        w.addProperty("statusStr", "处理中");
        w.addProperty("creationDate", String.valueOf(System.currentTimeMillis()));
        w.addProperty("bankCardId", str(card, "id"));
        w.addProperty("bankName", str(card, "bankName"));
        w.addProperty("cardNumber", str(card, "cardNumber"));
        s.list("withdrawals").add(w);
        return ok("提现申请已提交，预计1-3个工作日到账", "availableBalance", money(s.balance()));
    }

    /** total: the sum of withdrawals not revoked (status 6); count: all of them. */
    private JsonObject withdrawLog(JsonObject in) {
        double total = 0;
        for (JsonObject w : objects(s.list("withdrawals"))) {
            total += str(w, "status").equals("6") ? 0 : num(w, "balance", 0);
        }
        List<JsonObject> l = objects(s.list("withdrawals"));
        l.sort((a, b) -> Long.compare(Long.parseLong(str(b, "creationDate")), Long.parseLong(str(a, "creationDate"))));
        return ok("获取成功", "total", money(total), "count", String.valueOf(l.size()),
                "cashWithdrawLogVOs", page(l, pageNo(in), pageSize(in)));
    }

    // ---------------------------------------------------------------- apply orders

    private JsonObject createApplyOrder(JsonObject in) {
        JsonArray items = StubServer.childArray(in, "itemList");
        if (items.size() == 0) {
            return refuse("1", "请选择商品");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", s.nextId(""));
        o.addProperty("postage", str(in, "postage"));
        o.addProperty("totalPrice", str(in, "totalPrice"));
        o.add("itemList", items);
        o.addProperty("status", "0");
        o.addProperty("statusStr", "待上传凭证");
        o.addProperty("imagePath", "");
        o.addProperty("createDateStr", StubServer.now());
        s.list("applyOrders").add(o);
        for (JsonElement id : StubServer.childArray(in, "shoppingCartIds")) {
            JsonObject line = find(s.list("cart"), "colMcdID", id.getAsString());
            if (line != null) {
                s.list("cart").remove(line);
            }
        }
        return ok("提交成功", "applyOrder", o);
    }

    private JsonObject confirmApplyOrder(JsonObject in) {
        JsonObject o = find(s.list("applyOrders"), "id", str(in, "applyOrderId"));
        if (o == null) {
            return refuse("404", "申请单不存在");
        }
        if (str(in, "imagePath").isEmpty()) {
            return refuse("1", "请上传凭证");
        }
        if (!str(o, "status").equals("0")) {
            return refuse("1", "该申请单已提交凭证");
        }
        o.addProperty("imagePath", str(in, "imagePath"));
        o.addProperty("status", "1");
        o.addProperty("statusStr", "待审核");
        return ok("提交成功");
    }
}
