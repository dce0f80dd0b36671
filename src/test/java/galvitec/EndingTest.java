/*
 * Beats the Dark King with a strengthUp4 of 200, passing the King Lionel alerts shown on accepting
 * the fight and after GO, then checks that state 2 offers CommandTheEnd.
 */
package galvitec;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The ending leaves the game with EXIT alone, and EXIT ends the MIDlet: it runs last. */
public class EndingTest
{
  MapCanvas mc = Game.mc;

  @Test
  public void beatingTheDarkKingOpensTheEndingAndExit() throws Exception
  {
    Game.toTown();
    mc.strengthUp4 = 200;
    Game.walk("RRRRRUUUUU");
    assertEquals("Fight with Dark King (HP:240)?", mc.messageText);
    Game.ok();
    assertTrue(Game.alert().startsWith("King Lionel:"));
    Game.command(Game.midlet.battleGoCommand, Rings.bc);
    assertTrue(Game.alert().startsWith("King Lionel:"));
    Game.walk("DU");
    assertEquals(2, mc.state);
    assertTrue(Game.commands(mc).contains(Rings.CommandTheEnd));
    Game.command(Rings.CommandTheEnd, mc);
    // Once CommandTheEnd runs, Rings is no longer the current MIDlet.
    assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
