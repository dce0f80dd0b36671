/*
 * Loads a whole classpath resource into a byte buffer and serves it line by line through a read
 * cursor. The constructor reads everything at once; if the resource is missing, buffer stays null
 * and readLine returns null.
 */
package galvitec;

import java.io.InputStream;

class TextFile
{
  public byte[] buffer;
  public int total, count;
  
  InputStream openStream(String u)
  {
    try
    {
      return getClass().getResourceAsStream(u);
    }
    catch(Exception e)
    {
      return null;
    }
  }
  
  byte[] readAll(String str)
  {
    InputStream inputstream=openStream(str);
    if (inputstream==null) return null;
    int i=0;
    byte data[]=null;
	byte chunks[][]=new byte[32][1];
	int n=0,m=0;
	// Read the stream in 1024-byte chunks until its end
	do
	{
      chunks[n]=new byte[1024];
      try
	  {
        // read may return fewer bytes than asked, so the inner loop keeps filling this chunk; only
        // a chunk shorter than 1024 bytes ends the outer loop.
        m=inputstream.read(chunks[n]);
        while(m>0 && m<1024)
        {
          int r=inputstream.read(chunks[n],m,1024-m);
          if(r<=0) break;
          m+=r;
        }
      }
	  catch(Exception e)
	  {
        m=0;
	  }
      if(m<0) m=0;
      i+=m;
      if(m!=1024) break;
	  n++;
	  // The chunk table doubles when full: 32, then 64, and so on.
	  if(n==chunks.length)
	  {
	    byte more[][]=new byte[n*2][];
	    System.arraycopy(chunks,0,more,0,n);
	    chunks=more;
	  }
    } while(true);
    try
	{
      inputstream.close();
    }
	catch(Exception e)
	{
    }
	// Example: 2500 bytes fill chunks of 1024, 1024 and 452, so n is 2 and the last copy uses m =
	// 452. At exactly 2048 bytes the third read gives -1, which is clamped to 0, so that chunk
	// adds nothing.
	data=new byte[i];
    int l=0;
    for(int k=0; k<=n; k++)
	{
	  int len;
	  if(k==n)
		len=m;
	  else
		len=1024;
      System.arraycopy(chunks[k],0,data,l,len);
	  l+=len;
    }
	return data;
  }

  void reset()
  {
    total=buffer.length;
    count=0;
  }
  
  TextFile(String str) 
  {
    buffer=readAll(str);
	if(buffer!=null) reset();
  }

  String readLine()
  {
    if(buffer==null) return null;
	char c;
    StringBuffer sb=new StringBuffer();
	while(count<total)
	{
      // Each byte becomes one char with no charset decoding; carriage returns are dropped and a
      // newline ends the line.
      c=(char)buffer[count];
      count++;
      if(c=='\n') break;
      if(c!='\r')
        sb.append(c);
    }
	if(sb.length()==0)
	{
      // An empty line returns "" unless the buffer is used up, in which case null signals the end.
      if(count==total) return null;
      return "";
	}
	return sb.toString();
  }

  void close()
  {
    buffer=null;
  }
}
