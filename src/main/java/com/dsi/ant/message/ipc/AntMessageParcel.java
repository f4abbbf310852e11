/*
 * Wraps an ANT message id and its content bytes so the message can cross process boundaries as an
 * Android Parcel. writeToParcel writes a version int, the content length, the id and then the
 * bytes. readFromParcel reads them back in that same order and throws if the array length differs
 * from the written size. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.dsi.ant.message.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.dsi.ant.message.AntMessage;

/**
 * This class represents an ANT message in parcelable form so that it can be sent via IPC methods.
 */
public class AntMessageParcel extends AntMessage implements Parcelable
{	
	/**
	 * Written first in every parcel, while readers skip it without checking it.
	 */
	private static final int parcelVersion = 1;
	
	protected int messageId;
	protected byte[] messageContent;
	
	
	public AntMessageParcel()
	{
		messageId = 0x00;
		// The default content is one zero byte, not an empty array.
		messageContent = new byte[0x01];
	}
	
	
	public AntMessageParcel(int messageId, byte[] messageContent)
	{
		this.messageId = messageId;
		this.messageContent = messageContent;
	}
	
	public AntMessageParcel(AntMessage original)
	{
		this(original.getMessageId(), original.getMessageContent());
	}

	/**
	 * With a null parcel nothing is read, so the id stays 0 and the content stays null.
	 */
	public AntMessageParcel(Parcel in)
	{
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<AntMessageParcel> CREATOR = new Parcelable.Creator<AntMessageParcel>() 
	{
        public AntMessageParcel createFromParcel(Parcel in) {
            return new AntMessageParcel(in);
        }
    
        public AntMessageParcel[] newArray(int size) {
            return new AntMessageParcel[size];
        }
    };
        
	
	@Override
	public byte[] getMessageContent()
	{
		return messageContent;
	}

	@Override
	public int getMessageId()
	{
		return messageId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void readFromParcel(Parcel in)
	{
		if(in != null)
		{
			// The parcel version is read but not checked
			in.readInt();
			
			int messageSize = in.readInt();
			messageId = in.readInt();
						
			byte[] content = in.createByteArray();
			// For example, a written size of 3 followed by a 2-byte array throws here.
			if(content == null || content.length != messageSize)
			{
				throw new RuntimeException("bad array lengths");
			}
			messageContent = content;
			
		}
		
		
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{

		// This field order must match the order of reads in readFromParcel.
		out.writeInt(parcelVersion);
		
		//Version 1 fields
		out.writeInt(messageContent.length);
		out.writeInt(messageId);
		out.writeByteArray(messageContent);
		
	}
	
	/**
	 * Keeps the caller's array reference rather than a copy.
	 */
	public void setMessageContent(byte[] messageContent)
	{
		this.messageContent = messageContent;
	}

	public void setMessageId(int messageId)
	{
		this.messageId = messageId;
	}
	
}
