/*
 * Converts a source list message into a settings list message. The list number is copied, then one
 * settings entry is built for each source entry, in source order. Each entry takes the source
 * entry's label, mode, count and level.
 */
package com.garlalio.internal;

import java.nio.charset.Charset;

public abstract class ProtoConverter {
	public static final int FLAG_NONE = 0;

	static {
		// UTF-8 is looked up once at class load and the result is discarded.
		Charset.forName("UTF-8");
	}

	public static SettingsListProto buildProto(SourceListProto path) {
		MessageBuilder listBuilder = SettingsListProto.newBuilder();
		int path_no = path.getNumber();
		// Every direct write to a builder's instance comes after copyOnWrite. New fields should
		// keep that pairing.
		listBuilder.copyOnWrite();
		SettingsListProto.setNumber((SettingsListProto) listBuilder.instance, path_no);

		// An empty entry list yields a settings list with only its number set.
		for (SourceEntryProto entry : (Iterable<SourceEntryProto>) path.getEntries()) {
			MessageBuilder settingsBuilder = SettingsProto2.newBuilder();

			// The text comes from the label of the entry's nested data object.
			String str = entry.getData().getLabel();
			settingsBuilder.copyOnWrite();
			SettingsProto2.setText((SettingsProto2) settingsBuilder.instance, str);

			int mode = entry.getMode();
			settingsBuilder.copyOnWrite();
			SettingsProto2.setMode((SettingsProto2) settingsBuilder.instance, mode);

			int count = entry.getCount();
			settingsBuilder.copyOnWrite();
			SettingsProto2.setCount((SettingsProto2) settingsBuilder.instance, count);

			int level = entry.getLevel();
			settingsBuilder.copyOnWrite();
			SettingsProto2.setLevel((SettingsProto2) settingsBuilder.instance, level);

			// Each entry is finished and built before it is added, so the list holds complete
			// settings messages.
			SettingsProto2 setting = ((SettingsProto2) settingsBuilder.build());
			listBuilder.copyOnWrite();
			SettingsListProto.addEntry((SettingsListProto) listBuilder.instance, setting);
		}
		return (SettingsListProto) listBuilder.build();
	}
}
