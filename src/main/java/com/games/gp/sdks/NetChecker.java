/*
 * Measures reachability of the account host by running the system ping command and reports the
 * outcome as analytics events. pingServer takes the host from HttpClientUtil.rewriteUrl, runs ten
 * pings and parses the summary lines with two regexes. It then sends either a failure code or the
 * total time, average and loss values. Code 1 means no process or any exception, 2 means no
 * output, and 3 means neither time nor loss parsed above zero. The Send*Result methods post
 * success or failure events, and all of them do nothing when useModule is false.
 */
package com.games.gp.sdks;

import android.net.Uri;
import android.util.Log;

import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.analysis.Analystics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetChecker
{
	private static boolean useModule = true;
	public static void pingServer()
	{
		if(!useModule)
		{
			return;
		}
		int total = -1;
		int lossRate = -1;
		float avg = -1.0f;
		boolean hasOutput = false;
		int count = 10;
		String domainTest = Uri.parse(HttpClientUtil.rewriteUrl("http://account.gamesdk.example")).getHost();
		Process p = null;
		BufferedReader buf = null;
		String ping = "ping -c " + count + " " + domainTest;
		try
		{			
			p = Runtime.getRuntime().exec(ping);
			if(p == null)
			{
				Analystics.Send("Ping-Fail", "1", "");
				return;
			}
			buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			// Matches the statistics line, e.g. "10 packets transmitted, 10 received, 0% packet
			// loss, time 9012ms" gives groups 10, 10, 0 and 9012.
			Pattern LOSSRATE_PATTERN = Pattern.compile("(\\d+).*?(\\d+).*?(\\d+)%.*?(\\d+)ms");
			// Matches the round-trip line, e.g. "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" gives
			// min 1.2, avg 3.4, max 5.6 and mdev 0.7.
			Pattern ROUND_AVG_PATTERN = Pattern.compile(".*?([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+) ms");
			while ((line = buf.readLine()) != null)
			{
				Matcher matcher = LOSSRATE_PATTERN.matcher(line);
				
				if (matcher.find())
				{
				    int trans = Integer.parseInt(matcher.group(1));
				    int received = Integer.parseInt(matcher.group(2));
				    
					lossRate = Integer.parseInt(matcher.group(3));
					total = Integer.parseInt(matcher.group(4));
					
					Log.e("Unity", "total=" + trans);
					Log.e("Unity", "received=" + received);
					Log.e("Unity", "lossRate=" + lossRate);
					Log.e("Unity", "totalTime=" + total);
					
					hasOutput = true;
					continue;
				}
				else
				{
					Matcher avgMatcher = ROUND_AVG_PATTERN.matcher(line);
					if (avgMatcher.find())
					{
						float min = Float.parseFloat(avgMatcher.group(1));
						avg = Float.parseFloat(avgMatcher.group(2));
						float max = Float.parseFloat(avgMatcher.group(3));
						float mdev = Float.parseFloat(avgMatcher.group(4));
						
						Log.e("Unity", "min=" + min);
						Log.e("Unity", "avg=" + avg);
						Log.e("Unity", "max=" + max);
						Log.e("Unity", "mdev=" + mdev);
					}
				}
				// Any line read counts as output, even one that neither pattern matches.
				hasOutput = true;
			}
			// Waits for ping to exit once its output ends; the finally block destroys the process
			// either way.
			p.waitFor();
			if(!hasOutput)
			{
				Analystics.Send("Ping-Fail", "2", "");
			}
			else
			{
				// total and lossRate stay -1 when no statistics line matched, and a run with zero
				// loss and zero time also falls to code 3.
				if(total > 0 || lossRate > 0)
				{
					// Values are divided by 50 and truncated into buckets, e.g. total 9012 ms
					// sends 180, and avg 3.4 becomes 3 and then sends 0.
					Analystics.Send("Ping-Total", total/50 + "", "");
					Analystics.Send("Ping-Avg", ((int)avg)/50 + "", "");
					Analystics.Send("Ping-Loss", lossRate + "", "");
				}
				else
				{
					Analystics.Send("Ping-Fail", "3", "");
				}
			}
		} catch (Exception e)
		{
			Log.e("Unity", String.valueOf(e.getMessage()));
			Analystics.Send("Ping-Fail", "1", "");
		}
		finally
		{
			if(p != null)
			{
				p.destroy();
			}
			if(buf != null)
			{
				try
				{
					buf.close();
				} catch (IOException e)
				{
					
				}
			}
		}
	}
	public static void SendRegResult(boolean isSuc)
	{
		if(!useModule)
		{
			return;
		}
		Analystics.Send("Reg2", isSuc ? "Success" : "Fail", "");
	}
	
	public static void SendLoginResult(boolean isSuc)
	{
		if(!useModule)
		{
			return;
		}
		Analystics.Send("Login2", isSuc ? "Success" : "Fail", "");
	}
	
	public static void SendAdConfigResult(boolean isSuc)
	{
		if(!useModule)
		{
			return;
		}
		Analystics.Send("AdConfig", isSuc ? "Success" : "Fail", "");
	}
}
