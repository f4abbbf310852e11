/*
 * Reads a text firmware package file and builds a package holding one firmware variant, A or B, in
 * a plain and an encrypted form. fromFile reads all lines and routes each non-empty line into one
 * of four section lists according to the most recent "; file:" header. It then loads only the two
 * lists of the requested variant into new WBFirmware objects. Either firmware in the result is
 * null when its section was absent or empty; the whole result is null only when the file is null
 * or cannot be read.
 */
package com.ralrevio.connector.firmware;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WBFirmwarePackage
{
	private static final String TAG = "WBFirmwarePackage";
	
	/**
	 * Section the parser is currently filling; NONE means no recognised header has been seen yet.
	 */
	public enum WFPackageFirmwareFile { WF_PACKAGE_FIRMWARE_NONE, WF_PACKAGE_FIRMWARE_A, WF_PACKAGE_FIRMWARE_B, WF_PACKAGE_FIRMWARE_A_ENCRYPTED,
		WF_PACKAGE_FIRMWARE_B_ENCRYPTED };
	
	private final WBFirmware firmwarePlain;
	private final WBFirmware firmwareEncrypted;
	
	public static WBFirmwarePackage fromFile(File file, boolean fwA)
	{
		Log.d(TAG, "fromFile", file);
		
		if (file == null)
		{
			Log.e(TAG, "fromFile file is null");
			return null;
		}
		
		List<String> lines = new ArrayList<>();
		
		FileHelper.Result result = FileHelper.readLines(file, lines);
		if (result != FileHelper.Result.SUCCESS)
		{
			Log.e(TAG, "fromFile reading file FAILED", file, result);
			return null;
		}
		
		// Starting in NONE means every line before the first header falls into the default case
		// and is dropped.
		WFPackageFirmwareFile currentFile = WFPackageFirmwareFile.WF_PACKAGE_FIRMWARE_NONE;
		
		List<String> aLines = new ArrayList<>();
        List<String> bLines = new ArrayList<>();
        List<String> aEncryptedLines = new ArrayList<>();
        List<String> bEncryptedLines = new ArrayList<>();
        
		for (String line : lines)
		{
			if (line.length() > 0)
			{
				// Header lines themselves are never added to any section.
				if (line.startsWith("; file:"))
				{
					// A header such as "; file: firmwareA" yields "firmwareA"; matching below
					// ignores case, and each encrypted section is accepted under two spellings of
					// its token.
					String filename = parseFilename(line);
					if (filename.equalsIgnoreCase("firmwareA"))
					{
						currentFile = WFPackageFirmwareFile.WF_PACKAGE_FIRMWARE_A;
					}
					else if (filename.equalsIgnoreCase("firmwareB"))
					{
						currentFile = WFPackageFirmwareFile.WF_PACKAGE_FIRMWARE_B;
					}
					else if (filename.equalsIgnoreCase("firmwareA_Encrypted") || filename.equalsIgnoreCase("firmwareA_Encyrpted"))
					{
						currentFile = WFPackageFirmwareFile.WF_PACKAGE_FIRMWARE_A_ENCRYPTED;
					}
					else if (filename.equalsIgnoreCase("firmwareB_Encrypted") || filename.equalsIgnoreCase("firmwareB_Encyrpted"))
					{
						currentFile = WFPackageFirmwareFile.WF_PACKAGE_FIRMWARE_B_ENCRYPTED;
					}
					else
					{
						// An unknown token leaves currentFile unchanged, so the lines after it
						// keep going into whichever section was active before.
						Log.e(TAG, "fromFile unexpected file token", filename);
					}
				}
				else
				{
					switch (currentFile)
					{
					case WF_PACKAGE_FIRMWARE_A :
						aLines.add(line);			
						break;
						
					case WF_PACKAGE_FIRMWARE_B :
						bLines.add(line);			
						break;
						
					case WF_PACKAGE_FIRMWARE_A_ENCRYPTED :
						aEncryptedLines.add(line);
						break;
					
					case WF_PACKAGE_FIRMWARE_B_ENCRYPTED :
						bEncryptedLines.add(line);
						break;						
					
					default :
						break;
					}		
				}
			}
		}

		// All four sections are collected whatever fwA is, but only the two for the chosen variant
		// become firmware objects; the other two are discarded.
		if (fwA)
		{
			Log.d(TAG, "fromFile creating package for firmware A");

			WBFirmware aFirmwarePlain;
			if (aLines.size() > 0)
			{
				Log.d(TAG, "fromFile firmwareA (plain) supported");

				aFirmwarePlain = new WBFirmware();
				aFirmwarePlain.loadFromLineArray(aLines);
			}
			else
			{
				Log.e(TAG, "fromFile firmwareA (plain) not supported");
				aFirmwarePlain = null;
			}

			WBFirmware aFirmwareEncrypted;
			if (aEncryptedLines.size() > 0)
			{
				Log.d(TAG, "fromFile firmwareA (encrypted) supported");

				aFirmwareEncrypted = new WBFirmware();
				aFirmwareEncrypted.loadFromLineArray(aEncryptedLines);
			}
			else
			{
				Log.e(TAG, "fromFile firmwareA (encrypted) not supported");
				aFirmwareEncrypted = null;
			}

			return new WBFirmwarePackage(aFirmwarePlain, aFirmwareEncrypted);
		}
		else
		{
			Log.d(TAG, "fromFile creating package for firmware B");

			WBFirmware bFirmwarePlain;
			if (bLines.size() > 0)
			{
				Log.d(TAG, "fromFile firmwareB (plain) supported");

				bFirmwarePlain = new WBFirmware();
				bFirmwarePlain.loadFromLineArray(bLines);
			}
			else
			{
				Log.e(TAG, "fromFile firmwareB (plain) not supported");
				bFirmwarePlain = null;
			}

			WBFirmware bFirmwareEncrypted;
			if (bEncryptedLines.size() > 0)
			{
				Log.d(TAG, "fromFile firmwareB (encrypted) supported");

				bFirmwareEncrypted = new WBFirmware();
				bFirmwareEncrypted.loadFromLineArray(bEncryptedLines);
			}
			else
			{
				Log.e(TAG, "fromFile firmwareB (encrypted) not supported");
				bFirmwareEncrypted = null;
			}

			return new WBFirmwarePackage(bFirmwarePlain, bFirmwareEncrypted);
		}
	}
	
	/**
	 * Instances come only from fromFile, and either argument may be null.
	 */
	private WBFirmwarePackage(WBFirmware firmwarePlain, WBFirmware firmwareEncrypted)
	{
		this.firmwarePlain = firmwarePlain;
		this.firmwareEncrypted = firmwareEncrypted;
	}

	public WBFirmware getFirmwarePlain()
	{
		return firmwarePlain;
	}

	public WBFirmware getFirmwareEncrypted()
	{
		return firmwareEncrypted;
	}
	
	private static String parseFilename(String line)
	{
		// With exactly one colon, "; file: firmwareB" splits into "; file" and " firmwareB",
		// giving "firmwareB"; a line with more colons gives an empty name, which fromFile logs as
		// unexpected.
		String[] tokens = line.split(":");
		
		String filename = "";
		if (tokens.length == 2)
		{
			filename = tokens[1].trim();
		}
		
		return filename;
	}

}
