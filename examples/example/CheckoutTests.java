/*
 * Two TestNG tests tagged @EtapTest, each mapping one field into its result comment. login also
 * names its TestRail test through tmsTestNames, and checkout fails while cartSize stays zero.
 */
package example;

import com.pelvevia.testautomation.testcomment.EtapTest;
import com.pelvevia.testautomation.testcomment.TestCommentMapping;

import org.testng.Assert;
import org.testng.annotations.Test;

public class CheckoutTests {

    private String user = "alice";
    /**
     * Nothing raises this from zero, so checkout's assertion fails with the message "the cart is
     * empty".
     */
    private int cartSize = 0;

    @EtapTest(commentMapping = @TestCommentMapping(fieldName = "user", title = "Logged in as"), tmsTestNames = "Login works")
    @Test
    public void login() {
        Assert.assertEquals(user, "alice");
    }

    @EtapTest(commentMapping = @TestCommentMapping(fieldName = "cartSize", title = "Items in cart:"))
    @Test
    public void checkout() {
        Assert.assertTrue(cartSize > 0, "the cart is empty");
    }
}
