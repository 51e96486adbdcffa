/*
 * Sends periodic progress pages to a browser from a background thread until another thread sets
 * the stop flag. The constructor classifies the user agent as MSIE or Netscape (any other string
 * containing "Mozilla"). Any other or null agent sets _stop at once, so run writes nothing. run
 * loads the shared message strings, sleeps _startAfter milliseconds, and then loops. The Netscape
 * loop writes multipart parts separated by a configured boundary, with a growing row of dots. The
 * MSIE loop appends small HTML pages to one response. Each page is written while holding _sync,
 * and the flag is checked again inside the lock, so a stop never cuts a page in half.
 */
package sun.comm.cli.server.servlet;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import sun.comm.cli.server.util.Debug;
import sun.comm.cli.server.util.ResourceSet;

public class ServerPushThread extends java.lang.Thread
{
   private static String  _htmlContentType         = "Content-type: text/html";
   private static String  _headBegin               = "<html><head><title>";
   private static String  _headEnd                 = "</title></head>";
   private static String  _bodyBegin               = "<body bgcolor=\"#FFFFFF\">";
   private static String  _bodyEnd                 = "</body></html>";
   
   /**
    * These three strings are static, so they are loaded from the resource set by the first run
    * that finds the separator null and are then shared by every instance.
    */
   private static String  _deleteProgressMsgSeparator = null;
   private static String  _deleteProgressMsgCT        = null;
   private static String  _deleteProgressMsg          = null;
   
   private HttpServletResponse _res;
   private ResourceSet         _resource;
   private String              _charSetEnc;
   private String              _userAgent;
   /**
    * Set by the constructor for unsupported agents or by setStopFlag; the loops test it both
    * outside and inside the lock.
    */
   private boolean             _stop;
   private Object              _sync;
   /**
    * Both _startAfter and _progressInterval are milliseconds passed to Thread.sleep.
    */
   private int                 _startAfter;
   private int                 _progressInterval;
   
   public ServerPushThread(HttpServletResponse res, ResourceSet resource,
      String charSetEnc, String userAgent, 
      int startAfter, int progressInterval)
   {
      _res        = res;
      _resource   = resource;
      _charSetEnc = charSetEnc;
      _stop       = false;
      _startAfter = startAfter;
      _progressInterval = progressInterval;
      
      if (userAgent != null) {
         // MSIE is tested first because its agent strings also contain "Mozilla"; for example,
         // "Mozilla/4.0 (compatible; MSIE 6.0)" is classed as MSIE.
         if  (userAgent.indexOf("MSIE") != -1) {
            _userAgent = "MSIE";
         } else if (userAgent.indexOf("Mozilla") != -1) {
            _userAgent = "Netscape";
         } else {
            _userAgent = null;
            _stop      = true;
         }
      } else {
         _userAgent = null;
         _stop      = true;
      }
      
      _sync = new Object();
   }
   
   public void run()
   {        
      if (_deleteProgressMsgSeparator == null) {
         _deleteProgressMsgSeparator = _resource.getString("Page",
            "deleteProgressMsgSeparator");
         
         _deleteProgressMsgCT = _resource.getString("Page",
            "deleteProgressMsgContentType");
         
         _deleteProgressMsg   = _resource.getString("Page", "deleteProgressMsg");
      }
      
      try {
         // An interrupted sleep is only traced, so the thread goes on to push progress anyway.
         Thread.sleep(_startAfter);
      } catch (Exception ignore) {
         Debug.trace(8, "ServerPushThread: " + 
                     ignore.toString());
      }
      
      // A null agent means the constructor already set _stop, so no output is written.
      if (_userAgent != null) {
         if (_userAgent.equals("MSIE")) {
            doPushForMSIE();
         } else {
            doPushForNetscape();
         }
      }
      
      Debug.trace(8, "ServerPushThread: done");
   }
   
   public void setStopFlag(boolean b)
   {
      // Holding _sync makes a stop wait for any page being written to finish, and the loops see
      // the new value at their inner check.
      synchronized (_sync) {
         Debug.trace(8, "ServerPushThread: setting stop flag");
         _stop = b;
      }
   }
   
   protected void doPushForNetscape()
   {
      boolean first = true;
      StringBuffer progress = new StringBuffer(_deleteProgressMsg);
      PrintWriter out = null;
      
      while (! _stop) {
         synchronized (_sync) {
            // Rechecked inside the lock because setStopFlag may have run while this thread waited
            // for _sync.
            if (! _stop) {
               Debug.trace(8, "ServerPushThread: " + 
                        "ready to output progress for Netscape");
               
               try {
                  // The content type and writer are set, and the opening boundary is written, only
                  // on the first pass; later passes reuse out.
                  if (first) {
                     _res.setContentType(_deleteProgressMsgCT + ";charset=" + 
                        _charSetEnc);
                     out = _res.getWriter();
                     out.println("--" + _deleteProgressMsgSeparator);
                  } 
                  
                  // Each part opens with its own content-type line and a blank line, followed by a
                  // complete HTML page.
                  out.println(_htmlContentType + ";charset=" + _charSetEnc);
                  out.println();
                  out.println(_headBegin);
                  out.println(_deleteProgressMsg);
                  out.println(_headEnd);
                  out.println(_bodyBegin);
                  
                  // The first page shows the message alone, and each later page adds " ."; on the
                  // third pass the body is the message followed by " . .".
                  if (first) {
                     first = false;
                  } else {
                     progress.append(" .");
                  }
                  
                  out.println(progress.toString());
                  out.println(_bodyEnd);
                  // The boundary after each part both closes it and opens the next.
                  out.println("--" + _deleteProgressMsgSeparator);
                  out.flush();
               } catch (Exception ignore) {
                  Debug.trace(8, "ServerPushThread: " + 
                              ignore.toString());
               }
               
            }
         }
            
         try {
            // The sleep is outside the lock, so setStopFlag can take _sync between pages.
            Thread.sleep(_progressInterval);
         } catch (Exception ignore) {
            Debug.trace(8, "ServerPushThread: " + 
                        ignore.toString());
         }
      }
   }
   
   protected void doPushForMSIE()
   {
      boolean first = true;
      PrintWriter out = null;
      
      while (! _stop) {
         synchronized (_sync) {
            if (! _stop) {
               Debug.trace(8, "ServerPushThread: " + 
                        "ready to output progress for MSIE");
               
               try {
                  // Unlike the Netscape loop, no boundary is written here, so successive pages are
                  // simply appended to one response.
                  if (first) {
                     _res.setContentType(_deleteProgressMsgCT + ";charset=" + 
                        _charSetEnc);
                     out = _res.getWriter();
                  } 
                  
                  out.println(_headBegin);
                  out.println(_deleteProgressMsg);
                  out.println(_headEnd);
                  out.println(_bodyBegin);
                  
                  // Only the first page repeats the message in its body; every later page carries
                  // a single ".".
                  if (first) {
                     out.println(_deleteProgressMsg);
                     first = false;
                  } else {
                     out.println(".");
                  }
                  
                  out.println(_bodyEnd);
                  out.flush();
               } catch (Exception ignore) {
                  Debug.trace(8, "ServerPushThread: " + 
                              ignore.toString());
               }
               
            }
         }
            
         try {
            Thread.sleep(_progressInterval);
         } catch (Exception ignore) {
            Debug.trace(8, "ServerPushThread: " + 
                        ignore.toString());
         }
      }
   }
}
