/*
 * Pairs a map index and an (x, y) position with a tile value.
 */
package galvitec;

class TilePatch
{
  int map, x, y, tile;

  public TilePatch(int m, int i, int j, int t)
  {
    map = m;
    x = i;
    y = j;
    tile = t;
  }

}
