/*
 * Drives the MENU list entries on a fresh game: status, use, equip, drop and the console. bag()
 * replaces the hero's items so each test starts from a known bag, and console() fills the bonus
 * code and name fields before pressing OK.
 */
package galvitec;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest
{
  MapCanvas mc = Game.mc;
  Rings midlet = Game.midlet;

  /**
   * Clears the bag first, so only the given item numbers remain, in order.
   */
  void bag(int... items)
  {
    mc.items.removeAllElements();
    for (int i = 0; i < items.length; i++)
      mc.items.addElement(new Integer(items[i]));
  }

  @Test
  public void statusTellsTheHero() throws Exception
  {
    Game.newGame();
    Game.menu(0);
    assertTrue(Game.alert().startsWith("Level: 1\nNextLevelEXP: 600\nHP: 20/20\nMP: 10/10\nSTR: 10\n"));
  }

  @Test
  public void useItems() throws Exception
  {
    Game.newGame();
    Game.menu(1);
    assertEquals("No items can be used.", Game.alert());
    // Item 101 is not usable, so the list shows four entries and loses one after each use.
    bag(1, 2, 3, 5, 101);
    mc.heroHp = 5;
    mc.heroMp = 1;
    for (int i = 0; i < 3; i++)
    {
      Game.menu(1);
      assertEquals(4 - i, midlet.itemList.size());
      Game.command(midlet.useItemCommand, midlet.itemList);
    }
    // After three uses HP and MP are full and oilCount is 1.
    assertArrayEquals(new int[] {20, 10, 1}, new int[] {mc.heroHp, mc.heroMp, mc.oilCount});
    mc.heroHp = 1;
    mc.heroMp = 1;
    Game.menu(1);
    // The one usable item left restores HP and MP from 1 to full, leaving only 101 in the bag.
    Game.command(midlet.useItemCommand, midlet.itemList);
    assertArrayEquals(new int[] {20, 10}, new int[] {mc.heroHp, mc.heroMp});
    assertEquals("[101]", mc.items.toString());
    assertSame(mc, Game.shown());
  }

  @Test
  public void equipAndDropItems() throws Exception
  {
    Game.newGame();
    bag(101, 102, 201, 301);
    for (int i = 0; i < 4; i++)
    {
      Game.menu(2);
      Game.command(midlet.equipItemCommand, midlet.itemList);
    }
    // After four equips the bag keeps only 101, with swordIndex 2 and armor and ring at 1.
    assertArrayEquals(new int[] {2, 1, 1}, new int[] {mc.swordIndex, mc.armorIndex, mc.ringIndex});
    assertEquals("[101]", mc.items.toString());
    Game.menu(3);
    Game.command(midlet.dropItemCommand, midlet.itemList);
    assertTrue(mc.items.isEmpty());
  }

  void console(String code, String name) throws Exception
  {
    Game.menu(4);
    assertSame(midlet.consoleForm, Game.shown());
    midlet.bonusCodeField.setString(code);
    midlet.newNameField.setString(name);
    Game.command(midlet.consoleOkCommand, midlet.consoleForm);
  }

  @Test
  public void consoleTakesOneBonusCodeAndANewName() throws Exception
  {
    Game.newGame();
    // An empty code leaves bonusCode at 0 while the name is still taken.
    console("", "Ann");
    assertEquals("Ann", mc.heroName);
    assertEquals(0, mc.bonusCode);
    console("12345", "Bob");
    // A rejected code also leaves the name as Ann, since Bob is never applied.
    assertEquals("Invalid bonus code.", Game.alert());
    console("29591", "");
    assertEquals(1, mc.strengthUp2);
    assertEquals(29591, mc.bonusCode);
    console("11911", "");
    // A second code is refused once one is set, so the coins stay at 0 and the name is unchanged
    // by the empty field.
    assertEquals("Only one bonus code allowed.", Game.alert());
    assertArrayEquals(new int[] {0, 29591}, new int[] {mc.coins, mc.bonusCode});
    assertEquals("Ann", mc.heroName);
  }
}
