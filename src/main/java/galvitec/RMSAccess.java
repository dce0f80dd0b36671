/*
 * Wraps one MIDP record store opened by name, creating it if absent, with helpers to read and
 * write whole records as bytes or strings and to pack ints as four big-endian bytes. Every failure
 * is printed and swallowed, so a failed read returns null and a failed write does nothing.
 */
package galvitec;

import javax.microedition.rms.RecordStore;

class RMSAccess
{
  public RecordStore rs;

  RMSAccess(String storeName)
  {
    try
    {
      rs = RecordStore.openRecordStore(storeName,true);
      // An empty store is seeded with three records: ids 1 and 2 hold the text "new" and id 3
      // holds a four-byte zero, so later setRecord calls on these ids find them.
      if(rs.getNumRecords()==0)
      {
        String s="new";
	    byte[] bytes = s.getBytes();
        rs.addRecord(bytes,0,bytes.length);
        rs.addRecord(bytes,0,bytes.length);
        rs.addRecord(Int2Byte(0), 0, 4);
      }
    }
    catch(Exception e)
    {
      System.out.println(e);
    }
  }

  public static byte[] Int2Byte(int n)
  {
    byte[] b;
    b=new byte[4];
    // Bytes are stored big-endian: 258 gives 0, 0, 1, 2.
    b[3]=(byte)(n&0xFF);
    n>>=8;
    b[2]=(byte)(n&0xFF);
    n>>=8;
    b[1]=(byte)(n&0xFF);
    n>>=8;
    b[0]=(byte)(n&0xFF);
    return b;
  }

  public static void Int2Byte(int n,byte dest[],int t)
  {
    System.arraycopy(Int2Byte(n),0,dest,t,4);
  }

  public static int UByte(byte b)
  {
    // Maps a signed byte to 0..255, for example -1 to 255.
    int i=b;
    if(i<0) i+=256;
    return i;
  }

  public static int Byte2Int(byte src[], int t)
  {
    // Reverses Int2Byte by reading four bytes from offset t, so src needs at least t+4 bytes.
    return
    (
      (UByte(src[t])<<24)+
      (UByte(src[t+1])<<16)+
      (UByte(src[t+2])<<8)+
      UByte(src[t+3])
    );
  }

  byte[] readRecord(int id)
  {
    byte recData[]=null;
    try
    {
      recData=rs.getRecord(id);
    }
    catch(Exception e)
    {
      System.out.println(e);
    }
    return recData;
  }

  String readRecordString(int id)
  {
    byte[] recData=readRecord(id);
    if(recData!=null) return new String(recData);
    return null;
  }

  void writeRecord(int id,byte[] data)
  {
    try
    {
      rs.setRecord(id,data,0,data.length);
    }
    catch(Exception e)
    {
      System.out.println(e);
    }
  }

  void writeRecordString(int id,String s)
  {
    if(s!=null) writeRecord(id,s.getBytes());
  }

  void close()
  {
    try
    {
      rs.closeRecordStore();
    }
    catch(Exception e)
    {
      System.out.println(e);
    }
    rs=null;
  }
}
