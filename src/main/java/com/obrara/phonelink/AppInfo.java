/*
 * Holds what the app grid needs to show and start one launcher activity: its trimmed label, its
 * icon, its package name and an explicit launch intent, each set through a setter after
 * construction.
 */
package com.obrara.phonelink;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable
{
	private String label;
	private Drawable icon;
	private String packageName;
	private Intent intent;

	public String getLabel()
	{
		return label;
	}

	public void setIntent(Intent intent)
	{
		this.intent = intent;
	}

	public void setIcon(Drawable icon)
	{
		this.icon = icon;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public Intent getIntent()
	{
		return intent;
	}

}
