/*
 * Launches the MIDlet and checks the title screen in state 0: with no game, save and load are
 * refused, the about text shows, and the last SYS entry returns to the title. CommandStart then
 * enters state 1 on MapS1 and swaps the start command for the menu.
 */
package galvitec;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
  @Test
  public void loadingEndsOnTheTitleScreenWhereTheGameStarts() throws Exception
  {
    Game.launch();
    MapCanvas mc = Game.mc;
    assertSame(mc, Game.shown());
    assertEquals(0, mc.state);
    assertTrue(mc.titleShown);

    Game.system(2);
    assertEquals("Please start the game first. No game saved.", Game.alert());
    Game.system(1);
    assertEquals("No saved game found.", Game.alert());
    Game.system(3);
    assertTrue(Game.alert().startsWith("Ring Fantasy\n"));
    Game.command(Rings.CommandSys, mc);
    assertSame(Game.midlet.systemList, Game.shown());
    Game.system(4);
    assertSame(mc, Game.shown());
    assertEquals(0, mc.state);

    Game.command(Rings.CommandStart, mc);
    assertEquals(1, mc.state);
    assertEquals("MapS1", mc.currentMap);
    assertTrue(Game.commands(mc).contains(Rings.CommandMenu));
    assertFalse(Game.commands(mc).contains(Rings.CommandStart));
  }
}
