/*
 * Holds a named map's width, height and a tiles grid indexed [x][y].
 */
package galvitec;

class MapCache
{
  String name;
  int width, height;
  int[][] tiles;
  
  public MapCache(String s, int w, int h)
  {
    name = s;
    width = w;
    height = h;
    tiles = new int [w][h];
  }

}
