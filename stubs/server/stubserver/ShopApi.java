/*
 * Stand-in for the shop's server, which can't be had: the /webapi/api/ws/ws_sp_* family.
 * Every call is a JSON body with appkey, apptime, method, sign and dealer_id plus its own fields;
 * the answer is {"errorcode":"00","errordesc":...} with the data under "items" (array) or "item"
 * (object), as each screen of the app reads it. Other codes: "01" bad or missing input,
 * "02" no such record, "03" refused in the present state. The sign is not checked; a body whose
 * method names another call than the path is refused with "01".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.array;
import static stubserver.StubServer.child;
import static stubserver.StubServer.childArray;
import static stubserver.StubServer.find;
import static stubserver.StubServer.intOf;
import static stubserver.StubServer.money;
import static stubserver.StubServer.newestFirst;
import static stubserver.StubServer.num;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.olderThan;
import static stubserver.StubServer.round;
import static stubserver.StubServer.stamp;
import static stubserver.StubServer.str;

final class ShopApi {

    private interface Ws {
        JsonObject call(JsonObject in) throws Exception;
    }

    /** Order tabs of the app ("0".."3") to the phase codes the order lists show. */
    private static final Map<String, String> TAB_PHASE = Map.of("0", "T", "1", "A", "2", "B", "3", "C");

    private final StubServer s;

    ShopApi(StubServer s) {
        this.s = s;
    }

    void register() {
        ws("ws_sp_login_get", this::login);
        ws("ws_sp_dealer_get", in -> ok("获取成功", "items", one(dealerView())));
        ws("ws_sp_dealerup_set", this::changePassword);
        ws("ws_sp_account_get", in -> ok("获取成功", "items",
                array(newestFirst(s.list("accountLog"), "colCrtTime"))));
        ws("ws_sp_main_get", this::home);
        ws("ws_sp_mcd_get", this::goods);
        ws("ws_sp_mcddetail_get", this::goodsDetail);
        ws("ws_sp_shopping_get", in -> ok("获取成功", "items", cartView()));
        ws("ws_sp_shoppingup_set", this::cartChange);
        ws("ws_sp_couple_get", this::coupons);
        ws("ws_sp_freight_get", this::freight);
        ws("ws_sp_address_get", in -> ok("获取成功", "items", addresses()));
        ws("ws_sp_address_set", this::saveAddress);
        ws("ws_sp_addressdel_set", this::deleteAddress);
        ws("ws_sp_order_set", in -> placeOrder(in, "orders"));
        ws("ws_sp_order_get", in -> orderList(in, "orders"));
        ws("ws_sp_orderdetail_get", in -> orderDetail(in, "orders"));
        ws("ws_sp_orderphase_set", in -> orderPhase(in, "orders"));
        ws("ws_sp_partorder_set", this::orderDelivery);
        ws("ws_sp_deliverypay_set", in -> pay(in, "delivery"));
        ws("ws_sp_wxpay_set", in -> pay(in, "wxpay"));
        ws("ws_sp_alipay_set", in -> pay(in, "alipay"));
        ws("ws_sp_message_get", this::messages);
        ws("ws_sp_message_set", this::sendMessage);
        ws("ws_sp_psmcd_get", in -> ok("获取成功", "items", stockView()));
        ws("ws_sp_shorder_set", in -> placeOrder(in, "shorders"));
        ws("ws_sp_shorder_get", in -> orderList(in, "shorders"));
        ws("ws_sp_shorderdetail_get", in -> orderDetail(in, "shorders"));
        ws("ws_sp_shorderphase_set", in -> orderPhase(in, "shorders"));
    }

    private void ws(String method, Ws h) {
        s.route(null, "/webapi/api/ws/" + method, r -> {
            JsonObject in = r.json();
            if (in.has("method") && !str(in, "method").equals(method)) {
                return StubServer.Resp.json(err("01", "方法名不符：" + str(in, "method")));
            }
            return StubServer.Resp.json(h.call(in));
        });
    }

    /** The envelope {"errorcode":"00","errordesc":desc} plus key, value pairs. */
    private static JsonObject ok(String desc, Object... keyValues) {
        JsonObject o = err("00", desc);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], (JsonElement) keyValues[i + 1]);
        }
        return o;
    }

    private static JsonObject err(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", code);
        o.addProperty("errordesc", desc);
        return o;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    // ---------------------------------------------------------------- account

    private JsonObject dealerView() {
        JsonObject d = s.obj("dealer").deepCopy();
        d.addProperty("colAccount", money(s.balance()));
        return d;
    }

    /** Login with the fields of InputLoginDealer; the password is compared as typed or as its MD5. */
    private JsonObject login(JsonObject in) {
        String tel = str(in, "dealer_regtel").trim();
        String pass = str(in, "dealer_regpass");
        if (tel.isEmpty() || pass.isEmpty()) {
            return err("01", "请输入手机号和密码");
        }
        JsonObject acc = s.obj("account");
        String real = str(acc, "password");
        if (!tel.equals(str(acc, "phone")) || !(pass.equals(real) || pass.equalsIgnoreCase(md5(real)))) {
            return err("03", "手机号或密码错误，请重新输入！");
        }
        JsonObject dealer = dealerView();
        JsonObject a = ok("登录成功", "item", dealer, "items", one(dealer));
        a.addProperty("access_token", str(dealer, "colDealID"));
        a.addProperty("dealer_id", str(dealer, "colDealID"));
        return a;
    }

    private JsonObject changePassword(JsonObject in) {
        String oldPass = str(in, "dealer_oldpass");
        String newPass = str(in, "dealer_newpass");
        if (oldPass.isEmpty() || newPass.isEmpty()) {
            return err("01", "请输入原密码和新密码");
        }
        JsonObject acc = s.obj("account");
        if (!oldPass.equals(str(acc, "password"))) {
            return err("03", "原密码错误");
        }
        if (newPass.length() < 6) {
            return err("01", "新密码不能少于6位");
        }
        acc.addProperty("password", newPass);
        return ok("密码修改成功，请重新登录");
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- goods

    private JsonObject home(JsonObject in) {
        JsonArray promos = new JsonArray();
        for (JsonElement id : s.list("promotions")) {
            JsonObject g = find(s.list("goods"), "colMcdID", id.getAsString());
            if (g != null) {
                promos.add(g);
            }
        }
        List<JsonObject> newest = olderThan(newestFirst(s.list("goods"), "colCrtTime"), "colCrtTime", "", 20);
        return ok("获取成功", "catitems", s.list("categories"), "prmitems", promos,
                "mcditems", array(newest), "banneritems", s.list("banners"));
    }

    /** Goods list: category, search text, price sort ("0" high to low, "1" low to high), crttime cursor. */
    private JsonObject goods(JsonObject in) {
        String cate = str(in, "cateid");
        String text = str(in, "searchcontent").trim();
        String sort = str(in, "sorttype");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : newestFirst(s.list("goods"), "colCrtTime")) {
            boolean inCate = cate.isEmpty() || cate.equals(str(g, "colCateID"));
            boolean hit = text.isEmpty() || str(g, "colName").contains(text) || str(g, "colSimpleName").contains(text);
            if (inCate && hit) {
                l.add(g);
            }
        }
        l = olderThan(l, "colCrtTime", str(in, "crttime"), intOf(in, "size", 20));
        if (sort.equals("0") || sort.equals("1")) {
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(g -> num(g, "colPrice", 0));
            l.sort(sort.equals("0") ? byPrice.reversed() : byPrice);
        }
        return ok("获取成功", "items", array(l));
    }

    private JsonObject goodsDetail(JsonObject in) {
        JsonObject g = find(s.list("goods"), "colMcdID", str(in, "mcd_id"));
        if (g == null) {
            return err("02", "商品不存在");
        }
        JsonObject d = g.deepCopy();
        d.addProperty("coDesc", str(g, "colDesc"));
        return ok("获取成功", "item", d, "items", one(d));
    }

    /** A goods record in the shape of a cart line (OutPutShoppCar): price as a number, colNum an int. */
    private JsonObject asLine(JsonObject g, int num) {
        JsonObject l = new JsonObject();
        for (String k : new String[]{"colMcdID", "colCateID", "colSimpleName", "colName", "colOldPrice",
                "colSmallPic", "colDocPic", "colSpec", "colUnit"}) {
            l.addProperty(k, str(g, k));
        }
        l.addProperty("colDescr", str(g, "colDesc"));
        double price = num(g, "colPrice", 0);
        l.addProperty("colPrice", price);
        l.addProperty("colNum", num);
        l.addProperty("totalPrice", round(price * num));
        return l;
    }

    // ---------------------------------------------------------------- cart

    private JsonArray cartView() {
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(s.list("cart"))) {
            JsonObject g = find(s.list("goods"), "colMcdID", str(c, "colMcdID"));
            if (g != null) {
                out.add(asLine(g, intOf(c, "colNum", 1)));
            }
        }
        return out;
    }

    /** state 0: set the line's quantity to mcdnum (adding the line if absent); state 1: delete it. */
    private JsonObject cartChange(JsonObject in) {
        String id = str(in, "mcdid");
        int state = intOf(in, "state", 0);
        JsonArray cart = s.list("cart");
        JsonObject line = find(cart, "colMcdID", id);
        if (state == 1) {
            if (line == null) {
                return err("02", "购物车中没有该商品");
            }
            cart.remove(line);
            return ok("删除成功");
        }
        if (find(s.list("goods"), "colMcdID", id) == null) {
            return err("02", "商品不存在");
        }
        int n = intOf(in, "mcdnum", 0);
        if (n < 1) {
            return err("01", "商品数量至少为1");
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("colMcdID", id);
            cart.add(line);
        }
        line.addProperty("colNum", n);
        return ok("修改成功");
    }

    // ---------------------------------------------------------------- coupons and freight

    private static boolean expired(JsonObject c) {
        return str(c, "colEdDate").compareTo(StubServer.today()) < 0;
    }

    /** couple_used "0" usable, "1" used, "2" expired (unused but past colEdDate). */
    private JsonObject coupons(JsonObject in) {
        String used = str(in, "couple_used");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : objects(s.list("coupons"))) {
            boolean isUsed = str(c, "colUsed").equals("1");
            String kind = isUsed ? "1" : expired(c) ? "2" : "0";
            if (used.isEmpty() ? kind.equals("0") : kind.equals(used)) {
                l.add(c);
            }
        }
        int size = intOf(in, "size", 20);
        return ok("获取成功", "items", array(l.subList(0, Math.min(size, l.size()))));
    }

    private double freightFor(double goodsTotal) {
        JsonObject f = s.obj("freight");
        return goodsTotal >= num(f, "freeOver", Double.MAX_VALUE) ? 0 : num(f, "colFreight", 0);
    }

    private JsonObject freight(JsonObject in) {
        double total = num(in, "mcdtotal", 0);
        JsonObject item = new JsonObject();
        item.addProperty("colFreight", freightFor(total));
        item.addProperty("colFreightDesc", str(s.obj("freight"), "colFreightDesc"));
        return ok("获取成功", "item", item);
    }

    // ---------------------------------------------------------------- addresses

    /** The addresses, the default one (colFirst "1") first. */
    private JsonArray addresses() {
        List<JsonObject> l = objects(s.list("addresses"));
        l.sort(Comparator.comparing((JsonObject a) -> !str(a, "colFirst").equals("1")));
        return array(l);
    }

    /** Adds an address, or edits the one named by address_id; colFirst "1" makes it the default. */
    private JsonObject saveAddress(JsonObject in) {
        String[] keys = {"colName", "colPhone", "colProvince", "colCity", "colArea", "colAddress"};
        for (String k : keys) {
            if (str(in, k).trim().isEmpty()) {
                return err("01", "收货地址信息不完整");
            }
        }
        JsonArray list = s.list("addresses");
        String id = str(in, "address_id");
        JsonObject a;
        if (!id.isEmpty()) {
            a = find(list, "colID", id);
            if (a == null) {
                return err("02", "地址不存在");
            }
        } else {
            a = new JsonObject();
            a.addProperty("colID", s.nextId(""));
            list.add(a);
        }
        for (String k : keys) {
            a.addProperty(k, str(in, k).trim());
        }
        boolean first = str(in, "colFirst").equals("1") || list.size() == 1;
        if (first) {
            list.forEach(e -> e.getAsJsonObject().addProperty("colFirst", "0"));
        }
        a.addProperty("colFirst", first ? "1" : str(a, "colFirst").isEmpty() ? "0" : str(a, "colFirst"));
        return ok("保存成功", "items", addresses());
    }

    private JsonObject deleteAddress(JsonObject in) {
        JsonArray list = s.list("addresses");
        JsonObject a = find(list, "colID", str(in, "address_id"));
        if (a == null) {
            return err("02", "地址不存在");
        }
        list.remove(a);
        if (str(a, "colFirst").equals("1") && list.size() > 0) {
            list.get(0).getAsJsonObject().addProperty("colFirst", "1");
        }
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- orders ("orders") and after-sales orders ("shorders")

    /**
     * Places an order from the body's "item". Shop orders (order_set) start unpaid (phase T), use
     * their coupon (one whose minimum the goods don't reach gives no discount and stays unused, as
     * ConfirmOrderAct figures it), take postage by the freight rule and leave the cart without their goods.
     * After-sales orders (shorder_set) start at phase A and take their goods out of the stock.
     */
    private JsonObject placeOrder(JsonObject in, String kind) {
        boolean shop = kind.equals("orders");
        JsonObject item = child(in, "item");
        if (item == null) {
            return err("01", "缺少订单信息");
        }
        for (String k : new String[]{"colName", "colTel", "colProvince", "colCity", "colArea", "colAddress"}) {
            if (str(item, k).trim().isEmpty()) {
                return err("01", "请完善收货地址信息");
            }
        }
        JsonArray lines = childArray(item, "mcditems");
        if (lines.size() == 0) {
            return err("01", "订单中没有商品");
        }
        JsonArray outLines = new JsonArray();
        double price = 0;
        for (JsonObject l : objects(lines)) {
            String id = str(l, "colMcdID");
            JsonObject g = find(s.list("goods"), "colMcdID", id);
            int n = intOf(l, "colNum", 0);
            if (g == null) {
                return err("02", "商品不存在：" + id);
            }
            if (n < 1) {
                return err("01", "商品数量至少为1");
            }
            if (!shop && stockOf(id) < n) {
                return err("03", str(g, "colSimpleName") + "库存不足");
            }
            double p = num(l, "colPrice", num(g, "colPrice", 0));
            price += p * n;
            JsonObject o = new JsonObject();
            o.addProperty("colMcdID", id);
            o.addProperty("colNum", String.valueOf(n));
            o.addProperty("colOldPrice", str(g, "colOldPrice"));
            o.addProperty("colPrice", money(p));
            o.addProperty("colDiscount", str(l, "colDiscount"));
            o.addProperty("colTotal", money(p * n));
            for (String k : new String[]{"colSimpleName", "colName", "colSmallPic", "colSpec", "colUnit"}) {
                o.addProperty(k, str(g, k));
            }
            outLines.add(o);
        }
        price = round(price);
        List<JsonObject> coupons = new ArrayList<>();
        double coupon = 0;
        for (JsonObject c : objects(childArray(item, "coupleitems"))) {
            JsonObject rec = find(s.list("coupons"), "colCoupleID", str(c, "colCoupleID"));
            if (rec == null || !shop || str(rec, "colUsed").equals("1") || expired(rec)) {
                return err("03", "优惠券不可用");
            }
            if (price < num(rec, "colMinAmout", 0)) {
                continue;
            }
            coupons.add(rec);
            coupon += num(rec, "colAmout", 0);
        }
        double freight = shop ? freightFor(price) : 0;
        double total = round(Math.max(0, price - coupon) + freight);

        JsonArray list = s.list(kind);
        JsonObject o = new JsonObject();
        o.addProperty("colOrderID", s.nextId(shop ? "D" : "S"));
        o.addProperty("colPrice", money(price));
        o.addProperty("colTotal", money(total));
        o.addProperty("colTypeID", shop ? "0" : "1");
        o.addProperty("colPhase", shop ? "T" : "A");
        for (String k : new String[]{"colName", "colTel", "colProvince", "colCity", "colArea", "colAddress", "colAddressID"}) {
            o.addProperty(k, str(item, k).trim());
        }
        o.addProperty("colFreight", money(freight));
        o.addProperty("colCoupAmount", money(coupon));
        o.addProperty("colAccount", "");
        o.addProperty("colOdrTime", stamp(list, "colOdrTime"));
        o.addProperty("colDeliveryDate", str(item, "colDeliveryDate"));
        o.addProperty("colDesc", str(item, "colDesc"));
        o.addProperty("colIceBox", str(item, "colIceBox").equals("1") ? "1" : "0");
        o.add("mcditems", outLines);
        list.add(o);

        for (JsonObject c : coupons) {
            c.addProperty("colUsed", "1");
            c.addProperty("colOrderID", str(o, "colOrderID"));
        }
        for (JsonObject l : objects(outLines)) {
            if (shop) {
                JsonObject line = find(s.list("cart"), "colMcdID", str(l, "colMcdID"));
                if (line != null) {
                    s.list("cart").remove(line);
                }
            } else {
                changeStock(str(l, "colMcdID"), -intOf(l, "colNum", 0));
            }
        }
        return ok(shop ? "下单成功" : "售后申请已提交", "item", o);
    }

    /** order_phase "" all, "0".."3" the tabs (T, A, B, C), or a phase code itself; crttime cursor on colOdrTime. */
    private JsonObject orderList(JsonObject in, String kind) {
        String tab = str(in, "order_phase");
        String phase = TAB_PHASE.getOrDefault(tab, tab);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : newestFirst(s.list(kind), "colOdrTime")) {
            if (phase.isEmpty() || phase.equals(str(o, "colPhase"))) {
                l.add(o);
            }
        }
        return ok("获取成功", "items", array(olderThan(l, "colOdrTime", str(in, "crttime"), intOf(in, "size", 20))));
    }

    private JsonObject orderDetail(JsonObject in, String kind) {
        JsonObject o = find(s.list(kind), "colOrderID", str(in, "order_id"));
        return o == null ? err("02", "订单不存在") : ok("获取成功", "item", o);
    }

    /** Phase change: "R" cancels an order in T or A; "C" completes one in B. A cancelled after-sales order returns its stock. */
    private JsonObject orderPhase(JsonObject in, String kind) {
        JsonObject o = find(s.list(kind), "colOrderID", str(in, "order_id"));
        if (o == null) {
            return err("02", "订单不存在");
        }
        String to = str(in, "order_phase");
        String from = str(o, "colPhase");
        if (to.equals("R") && (from.equals("T") || from.equals("A"))) {
            o.addProperty("colPhase", "R");
            if (kind.equals("shorders")) {
                objects(o.getAsJsonArray("mcditems")).forEach(l -> changeStock(str(l, "colMcdID"), intOf(l, "colNum", 0)));
            }
            return ok("取消成功");
        }
        if (to.equals("C") && from.equals("B")) {
            o.addProperty("colPhase", "C");
            return ok("确认收货成功");
        }
        if (!to.equals("R") && !to.equals("C")) {
            return err("01", "不支持的订单状态：" + to);
        }
        return err("03", to.equals("R") ? "当前订单状态不能取消" : "当前订单状态不能确认收货");
    }

    private JsonObject orderDelivery(JsonObject in) {
        JsonObject o = find(s.list("orders"), "colOrderID", str(in, "order_id"));
        if (o == null) {
            return err("02", "订单不存在");
        }
        if (str(in, "order_deliverydate").isEmpty()) {
            return err("01", "请选择送货日期");
        }
        o.addProperty("colDeliveryDate", str(in, "order_deliverydate"));
        if (in.has("order_desc")) {
            o.addProperty("colDesc", str(in, "order_desc"));
        }
        return ok("修改成功");
    }

    /**
     * Payment of an unpaid order (outtradeno). Cash on delivery moves it to phase A at once;
     * WeChat and Alipay only record the request and answer the data their SDKs take.
     */
    private JsonObject pay(JsonObject in, String way) {
        JsonObject o = find(s.list("orders"), "colOrderID", str(in, "outtradeno"));
        if (o == null) {
            return err("02", "订单不存在");
        }
        if (!str(o, "colPhase").equals("T")) {
            return err("03", "订单不是待付款状态");
        }
        double amount = num(o, "colTotal", 0);
        String id = str(o, "colOrderID");
        if (way.equals("delivery")) {
            o.addProperty("colPhase", "A");
            o.addProperty("colPayWay", "货到付款");
            s.payment("order", id, way, amount, "done");
            return ok("提交成功");
        }
        s.payment("order", id, way, amount, "asked");
        JsonObject item = new JsonObject();
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Real WeChat app payment takes a prepayid that WeChat's own unified-order call issues,
        // and a sign computed with the merchant key over the payment fields. Here the appid,
        // partnerid and prepayid are fixed text built from the order id, and the sign is an MD5 of
        // the order id, time and amount, so a real WeChat SDK would refuse this payload.
        if (way.equals("wxpay")) {
            item.addProperty("appid", "wx-stub-app");
            item.addProperty("partnerid", "stub-partner");
            item.addProperty("prepayid", "wx-prepay-" + id);
            item.addProperty("noncestr", md5(id + stamp).substring(0, 16));
            item.addProperty("timestamp", stamp);
            item.addProperty("package", "Sign=WXPay");
            item.addProperty("sign", md5(id + stamp + money(amount)).toUpperCase());
        } else {
            // Alipay's real app-pay order string carries fields such as charset, sign_type and
            // version, has its values URL-encoded, and is signed with the merchant's RSA key. This
            // one has none of those fields, leaves its values unencoded and ends in an MD5 of the
            // text, so a real Alipay SDK would not accept it.
            String order = "app_id=stub-alipay&biz_content={\"out_trade_no\":\"" + id + "\",\"total_amount\":\""
                    + money(amount) + "\",\"subject\":\"" + str(in, "subject") + "\"}&method=alipay.trade.app.pay&timestamp=" + stamp;
            item.addProperty("resbody", order + "&sign=" + md5(order));
        }
        return ok("获取支付信息成功", "item", item);
    }

    // ---------------------------------------------------------------- after-sales stock

    private int stockOf(String mcdId) {
        JsonObject st = find(s.list("stock"), "colMcdID", mcdId);
        return st == null ? 0 : intOf(st, "colNum", 0);
    }

    private void changeStock(String mcdId, int delta) {
        JsonObject st = find(s.list("stock"), "colMcdID", mcdId);
        if (st == null) {
            st = new JsonObject();
            st.addProperty("colMcdID", mcdId);
            st.addProperty("colNum", 0);
            s.list("stock").add(st);
        }
        st.addProperty("colNum", intOf(st, "colNum", 0) + delta);
    }

    /** The goods in stock as cart lines with colNum 1 (the quantity to return) and colStock (what is there). */
    private JsonArray stockView() {
        JsonArray out = new JsonArray();
        for (JsonObject st : objects(s.list("stock"))) {
            JsonObject g = find(s.list("goods"), "colMcdID", str(st, "colMcdID"));
            if (g != null && intOf(st, "colNum", 0) > 0) {
                JsonObject l = asLine(g, 1);
                l.addProperty("colStock", intOf(st, "colNum", 0));
                out.add(l);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- messages

    private JsonObject messages(JsonObject in) {
        return ok("获取成功", "items", array(olderThan(newestFirst(s.list("messages"), "colCrtTime"),
                "colCrtTime", str(in, "crttime"), intOf(in, "size", 20))));
    }

    private JsonObject sendMessage(JsonObject in) {
        String text = str(in, "dealer_desc").trim();
        if (text.isEmpty()) {
            return err("01", "请输入留言");
        }
        JsonArray list = s.list("messages");
        JsonObject m = new JsonObject();
        m.addProperty("colID", s.nextId(""));
        m.addProperty("colDesc", text);
        m.addProperty("colType", "0");
        m.addProperty("colCrtTime", stamp(list, "colCrtTime"));
        list.add(m);
        return ok("留言成功", "item", m);
    }
}
