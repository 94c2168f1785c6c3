/*
 * Exercises DecorationCalculatorActivity against the stub server: the applicant count, the city,
 * area, phone and agreement checks, and the quote that fills a total and five room parts. quote
 * taps the quotation button through sent, which returns the stored calculation request. It then
 * waits for the button to be enabled again as the sign the result is shown. shown reads the six
 * result views in PARTS order, so a whole result is compared at once.
 */
package com.lorlaren.decoration.pages.freeapply;

import static com.lorlaren.decoration.FlowSupport.pickCity;
import static com.lorlaren.decoration.FlowSupport.sent;
import static com.lorlaren.decoration.FlowSupport.text;
import static com.lorlaren.decoration.FlowSupport.toast;
import static com.lorlaren.decoration.FlowSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The decoration cost calculator: its checks, what it sends and the cost parts it shows. */
@RunWith(RobolectricTestRunner.class)
public class DecorationCalculatorActivityTest {
    /**
     * Total first, then bedroom, parlour, kitchen, toilet and other, the order the expected arrays
     * follow.
     */
    private static final int[] PARTS = {R.id.tv_calculator_result, R.id.tv_bedroom, R.id.tv_parlour, R.id.tv_kitchen,
            R.id.tv_toilet, R.id.tv_other};

    static Map<String, String> quote(View root, StubServer server) {
        Map<String, String> stored = sent(root.findViewById(R.id.tv_get_quotation), server::calculations);
        AppTestSupport.waitFor("the result", () -> root.findViewById(R.id.tv_get_quotation).isEnabled());
        return stored;
    }

    static String[] shown(View root) {
        String[] s = new String[PARTS.length];
        for (int i = 0; i < PARTS.length; i++) s[i] = text(root, PARTS[i]);
        return s;
    }

    @Test
    public void quoteForThePickedCityShowsTheParts() {
        StubServer server = AppTestSupport.server();
        DecorationCalculatorActivity a = Robolectric.buildActivity(DecorationCalculatorActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // Polls until no % placeholder remains in the count text, so the number has been filled
        // in.
        AppTestSupport.waitFor("the applicant count", () -> !text(root, R.id.tv_number_apply).contains("%"));
        assertTrue(text(root, R.id.tv_number_apply).startsWith("已有128"));

        a.findViewById(R.id.tv_location).performClick();
        pickCity(a, "成都");
        assertEquals("四川 成都", text(root, R.id.tv_location));
        type(root, R.id.tv_house_area, "100");
        type(root, R.id.tv_phone, "13922220001");
        Map<String, String> sent = quote(root, server);
        assertEquals("100", sent.get("area"));
        // The city goes out as its id, 8 for 成都, while the label reads 四川 成都.
        assertEquals("8", sent.get("city"));
        assertEquals("13922220001", sent.get("phone"));
        // is_more is 0 on the screen's first quote and 1 on the next.
        assertEquals("0", sent.get("is_more"));
        assertEquals("首页-计算器", sent.get("des"));
        // For 100 ㎡ the total is 88000, or 880 per ㎡. The parts split it 22%, 28%, 15%, 12% and
        // 23%: 19360 + 24640 + 13200 + 10560 + 20240 = 88000.
        assertArrayEquals(new String[]{"您家的装修预算约为88000元", "19360元", "24640元", "13200元", "10560元", "20240元"}, shown(root));
        assertEquals("重新计算报价", text(root, R.id.tv_get_quotation));
        // After a quote the button reads 重新计算报价 and the area field is emptied, which is why the
        // area is typed again below.
        assertEquals("", text(root, R.id.tv_house_area));

        type(root, R.id.tv_house_area, "50");
        sent = quote(root, server);
        assertEquals("1", sent.get("is_more"));
        // Halving the area to 50 halves the total to 44000.
        assertEquals("您家的装修预算约为44000元", text(root, R.id.tv_calculator_result));
    }

    @Test
    public void checksAndRefusalLeaveTheResultAlone() {
        StubServer server = AppTestSupport.server();
        DecorationCalculatorActivity a = Robolectric.buildActivity(DecorationCalculatorActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        int before = server.calculations().size();
        type(root, R.id.tv_house_area, "90");
        type(root, R.id.tv_phone, "13922220002");
        root.findViewById(R.id.tv_get_quotation).performClick();
        // The city is checked first, even with a valid area and phone already typed.
        assertEquals("请选择所在城市", toast());

        a.findViewById(R.id.tv_location).performClick();
        pickCity(a, "北京");
        type(root, R.id.tv_house_area, "");
        root.findViewById(R.id.tv_get_quotation).performClick();
        assertEquals("请输入房屋面积", toast());
        type(root, R.id.tv_house_area, "90");
        // An empty phone, ten digits, and eleven digits starting with 0 must all be refused; bad
        // is the assertion message, so a failure names the input.
        for (String bad : new String[]{"", "1392222000", "03922220002"}) {
            type(root, R.id.tv_phone, bad);
            root.findViewById(R.id.tv_get_quotation).performClick();
            assertEquals(bad, "请输入正确的手机号", toast());
        }
        type(root, R.id.tv_phone, "13922220002");
        // Unticking the agreement box blocks the quote even with every field valid.
        root.findViewById(R.id.iv_policy_check).performClick();
        root.findViewById(R.id.tv_get_quotation).performClick();
        assertEquals("您需要先同意《用户协议》才能获取详细报价", toast());
        AppTestSupport.settle(300);
        // None of the refusals above may have reached the server.
        assertEquals(before, server.calculations().size());

        root.findViewById(R.id.iv_policy_check).performClick();
        // An area of 3 passes every check shown but must still send nothing. The result keeps its
        // placeholder and dashes, the typed area stays, and the button is enabled.
        type(root, R.id.tv_house_area, "3");
        root.findViewById(R.id.tv_get_quotation).performClick();
        AppTestSupport.settle(500);
        assertEquals(before, server.calculations().size());
        assertEquals("您家的装修预算约为 ? 元", text(root, R.id.tv_calculator_result));
        assertEquals("--", text(root, R.id.tv_bedroom));
        assertEquals("3", text(root, R.id.tv_house_area));
        assertTrue(root.findViewById(R.id.tv_get_quotation).isEnabled());
    }
}
