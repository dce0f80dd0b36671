/*
 * Saves a changed game, starts a new one, then loads the save and checks that the name, map,
 * place, facing, coins, items, spells and the emptied coin tile all come back.
 */
package galvitec;

import static org.junit.Assert.*;

import org.junit.Test;

public class SystemTest
{
  MapCanvas mc = Game.mc;

  @Test
  public void saveThenLoadRestoresTheGame() throws Exception
  {
    Game.newGame();
    Game.walk("DDDDDDDR");
    mc.items.addElement(new Integer(101));
    mc.spells.addElement(new Integer(5));
    mc.heroName = "Ann";
    Game.system(2);
    assertSame(mc, Game.shown());
    Game.newGame();
    Game.system(1);
    // Sprite 42 is 40 plus the index of R in ULRD, the hero's facing after the last step.
    assertEquals("Ann,MapS1,3,8,42,50", mc.heroName + "," + mc.currentMap + "," + mc.heroX + "," + mc.heroY + "," + mc.heroSprite + "," + mc.coins);
    assertEquals("[101]", mc.items.toString());
    assertEquals("[5]", mc.spells.toString());
    assertEquals(0, MapCanvas.mapTiles[3][8]);
  }
}
