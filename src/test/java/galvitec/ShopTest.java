/*
 * Walks to the town shop and covers its four list entries: buy, sell, learn and leave. The test
 * sets coins and fills the bag directly to reach each refusal.
 */
package galvitec;

import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest
{
  MapCanvas mc = Game.mc;
  Rings midlet = Game.midlet;

  void shop(int index) throws Exception
  {
    Game.select(midlet.shopList, index, midlet.shopOkCommand);
  }

  @Test
  public void buySellAndLearn() throws Exception
  {
    Game.toTown();
    Game.walk("RRRRRRRDDDD");
    assertEquals("Shopping today?", mc.messageText);
    Game.ok();
    assertSame(midlet.shopList, Game.shown());

    // The first goods entry costs all 100 coins.
    mc.coins = 100;
    shop(0);
    Game.select(midlet.buyList, 0, midlet.buyOkCommand);
    assertEquals(0, mc.coins);
    assertEquals("[1]", mc.items.toString());
    shop(0);
    Game.select(midlet.buyList, 5, midlet.buyOkCommand);
    assertEquals("Not enough coins", Game.alert());
    while (mc.items.size() < mc.maxItems)
      mc.items.addElement(new Integer(101));
    shop(0);
    // A full bag blocks the buy entry before any list is shown.
    assertEquals("No room for new items", Game.alert());

    shop(1);
    assertEquals("Potion - 50", midlet.sellList.getString(0));
    Game.select(midlet.sellList, 1, midlet.sellOkCommand);
    // Selling the second entry pays 50; the full bag drops by one to 11, so maxItems is 12 here.
    assertEquals(50, mc.coins);
    assertEquals(11, mc.items.size());
    assertEquals(new Integer(1), mc.items.elementAt(0));

    // The first spell costs 600 coins, leaving 50.
    mc.coins = 650;
    shop(2);
    Game.select(midlet.learnList, 0, midlet.learnOkCommand);
    assertEquals(50, mc.coins);
    assertEquals("[1]", mc.spells.toString());
    shop(2);
    Game.select(midlet.learnList, 0, midlet.learnOkCommand);
    assertEquals("spell alreday learned", Game.alert());
    Game.select(midlet.learnList, 1, midlet.learnOkCommand);
    assertEquals("not enough coins", Game.alert());

    // The last entry leaves the shop for the map.
    shop(3);
    assertSame(mc, Game.shown());
  }
}
