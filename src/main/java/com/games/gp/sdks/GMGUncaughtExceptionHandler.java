/*
 * Reports uncaught throwables as an analytics event and then ends the process. uncaughtException
 * picks the event label and payload from whether the throwable has a message and a stack trace,
 * and sends them through Analystics.Send. When a trace is present, crashInfo builds the payload
 * text. After any of the three sends it calls System.exit(0). crashInfo writes a local-time stamp,
 * the epoch milliseconds, the thread name and id, then the stack trace of the throwable and of
 * each of its causes.
 */
package com.games.gp.sdks;

import com.games.gp.sdks.analysis.Analystics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class  GMGUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * 创建一个 GMGUncaughtExceptionHandler的实例
     */
    public GMGUncaughtExceptionHandler()
    {
    }

    /**
     * 处理未被捕获的Exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        if(ex == null)
        {
            return;
        }

        // Only a throwable with neither a message nor a stack trace is dropped: nothing is sent and
        // the process is not exited here. One that lacks just one of them is reported below.
        if(ex.getMessage() == null && ex.getStackTrace() == null)
        {
            return;
        }

        if(ex.getMessage() == null)
        {
            Analystics.Send("Exception", "NoMessage" , crashInfo(thread, ex).toString());
        }else if(ex.getStackTrace() == null){
            Analystics.Send("Exception", ex.getMessage() , "NoStack");
        }else{
            Analystics.Send("Exception", ex.getMessage() , crashInfo(thread, ex).toString());  
        }
        
        // Reached after each of the three sends, so the process ends once the event has been
        // handed to Analystics.Send.
        System.exit(0);
    }

    /**
     * 收集程序崩溃的异常信息
     */
    private StringBuffer crashInfo(Thread thread ,Throwable ex)
    {
        StringBuffer mInfo = new StringBuffer();
        // Returns an empty buffer on null input rather than throwing, so the caller's toString
        // still works.
        if(thread == null || ex == null)
        {
            return mInfo;
        }
        
    	long timestamp = System.currentTimeMillis();
        // Local time in year-month-day-hour-minute-second form, then after the colon the epoch
        // milliseconds read just before.
        mInfo.append(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ":");
        mInfo.append(timestamp + "\n");
        mInfo.append("problem at thread:");
        mInfo.append(thread.getName() + ','
                + "its ID:" + thread.getId() + "\n");

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        
        do
        {
            // Each pass writes the current throwable's trace, including its Caused by sections,
            // then steps to its cause until getCause returns null.
            ex.printStackTrace(printWriter);
            ex = ex.getCause();
        }while(ex != null);
        
        printWriter.close();
        mInfo.append(writer.toString());
        
        return mInfo;
    }
}
