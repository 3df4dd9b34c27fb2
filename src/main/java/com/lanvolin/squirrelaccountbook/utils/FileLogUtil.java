/*
 * Appends timestamped text to a log file on external storage through one shared instance.
 * setFilePath must run before printLogToFile: it picks the folder and file name, creates both if
 * they are missing, and stores the file that every later write appends to. Write errors are
 * printed and swallowed, so callers get no sign of failure.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将任意内容写到 本地系统 txt 文件里
 * 
 * 文件路径：FileLogUtil.mFileLogPathRoot/SongshuLog.txt
 * 
 */
@SuppressLint("SimpleDateFormat")
public class FileLogUtil
{
	private static FileLogUtil	INSTENCE			= null;
	public static final String	mFileLogPathRoot	= Environment.getExternalStorageDirectory() + File.separator + "/Songshu/Log";
	public static final String	mFileLogPath		= null;

	private File				file				= null;
	private File				logFile				= null;

	private FileLogUtil()
	{

	}

	/**
	 * Creates the single instance on first use; the second null check inside the lock stops two
	 * threads that both saw null from each creating an object.
	 */
	public static FileLogUtil getInstence()
	{
		if (INSTENCE == null)
		{
			synchronized (FileLogUtil.class)
			{
				if (INSTENCE == null)
				{
					INSTENCE = new FileLogUtil();
				}
			}
		}
		return INSTENCE;
	}

	/**
	 * 设置日志路径
	 * @notice 需要 android.permission.WRITE_EXTERNAL_STORAGE
	 * @param filePath
	 *            为空时使用默认路径
	 * @param fileName
	 *            文件名	 传 null 用默认的
	 */
	public void setFilePath(String filePath, String fileName)
	{
		// Null and empty strings both fall back to defaults: the folder here and, further down,
		// the file name SongshuLog.txt.
		if (filePath == null || filePath.equals(""))
			file = new File(mFileLogPathRoot);
		else
			file = new File(filePath);

		if (file != null && !file.exists())
			file.mkdirs();

		if (fileName == null || fileName.equals(""))
			fileName = "SongshuLog.txt";

		logFile = new File(file, fileName);

		if (!logFile.exists())
		{
			try
			{
				logFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 写入日志到文件
	 */
	public void printLogToFile(String log)
	{
		FileWriter filerWriter = null;
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		try
		{
			// Opened in append mode, so earlier entries stay. Each entry is a millisecond
			// timestamp, a blank line, the text, then three blank lines.
			filerWriter = new FileWriter(logFile, true);
			filerWriter.write(sdfDate.format(new Date()) + "\n\n" + log + "\n\n\n\n");
			filerWriter.flush();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (filerWriter != null)
			{
				try
				{
					filerWriter.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
