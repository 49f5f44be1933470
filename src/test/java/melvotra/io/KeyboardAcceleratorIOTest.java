/*
 * Checks that key bindings written by KeyboardAcceleratorIO.exportHotKeys read back unchanged
 * through loadHotKeys. The helper supplies the file path, the action list and each action's
 * stroke, and it records the map that loading passes to updateActionMap. Export must run before
 * load on the same helper so that the file exists. A missing file or a truncated JSON file must
 * give an empty map rather than an exception.
 */
package melvotra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.io.KeyboardAcceleratorIO.IKeyboardAcceleratorHelper;

class KeyboardAcceleratorIOTest
{
	/**
	 * Holds the strokes to export in keys and keeps the map handed over by loading in loaded,
	 * which stays null until updateActionMap runs.
	 */
	private static class Helper implements IKeyboardAcceleratorHelper
	{
		final Map<String, KeyStroke> keys = new LinkedHashMap<>();
		final String file;
		Map<String, KeyStroke> loaded;

		Helper(String file)
		{
			this.file = file;
		}

		@Override
		public String getDefaultFileLocation()
		{
			return file;
		}

		@Override
		public void updateActionMap(Map<String, KeyStroke> actionMap)
		{
			loaded = actionMap;
		}

		@Override
		public Collection<String> getSortedActionList()
		{
			// The third action has no entry in keys, so its stroke is null; loaded must then hold
			// only the two bound actions to equal keys.
			return Arrays.asList("open", "save", "unbound");
		}

		@Override
		public KeyStroke getKeyStrokeForActionKey(String actionKey)
		{
			return keys.get(actionKey);
		}
	}

	@Test
	void exportThenLoadHotKeys(@TempDir Path dir) throws Exception
	{
		Helper helper = new Helper(dir.resolve("keys.json").toString());
		helper.keys.put("open", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		helper.keys.put("save", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		KeyboardAcceleratorIO.exportHotKeys(helper);
		KeyboardAcceleratorIO.loadHotKeys(helper);
		// Map equality ignores insertion order, so only the action and stroke pairs have to match.
		assertEquals(helper.keys, helper.loaded);

		// a missing or broken file gives an empty map
		Helper missing = new Helper(dir.resolve("none.json").toString());
		KeyboardAcceleratorIO.loadHotKeys(missing);
		assertEquals(Map.of(), missing.loaded);
		Path bad = Files.writeString(dir.resolve("bad.json"), "{\"hotkeys\": [ {\"function\": \"open\"");
		Helper broken = new Helper(bad.toString());
		KeyboardAcceleratorIO.loadHotKeys(broken);
		assertEquals(Map.of(), broken.loaded);
	}
}
