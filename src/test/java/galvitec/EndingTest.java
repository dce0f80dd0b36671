package galvitec;

import static org.junit.Assert.*;

import org.junit.Test;

/** The ending leaves the game with EXIT alone: it runs last. */
public class EndingTest
{
  MapCanvas mc = Game.mc;

  @Test
  public void beatingTheDarkKingOpensTheEnding() throws Exception
  {
    WorldTest.toTown();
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
  }
}
