/*
 * Parses an '@'-separated line into an integer ID, an integer kind and a trailing data string.
 */
package galvitec;

class Event
{
  int ID, kind;
  String data;
  
  public Event(String line)
  {
    ID = MapCanvas.GetTokenInt(line,1,'@');
    kind = MapCanvas.GetTokenInt(line,2,'@');
    data = MapCanvas.GetTokenX(line,3,'@');
  }
  
}
