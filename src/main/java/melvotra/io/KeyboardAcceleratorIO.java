/*
 * Saves keyboard shortcuts to a JSON file at the helper's default location and reads them back.
 * Export writes an object whose "hotkeys" array holds one entry per bound action, with its name,
 * key code and modifiers. Load rebuilds a name-to-KeyStroke map in file order and hands it to
 * helper.updateActionMap. If the read fails, load passes an empty map instead, so the helper is
 * called either way.
 */
package melvotra.io;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.KeyStroke;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import melvotra.Intl;

public class KeyboardAcceleratorIO {
	/**
	 * Supplies the file location and the action list for export, and receives the loaded bindings.
	 */
	public interface IKeyboardAcceleratorHelper {
		/**
		 * @return used for the default location we should store accelerators in
		 */
		String getDefaultFileLocation();
		/**
		 * Given a map of action name (thats should be identical to what getSortedActionList returns in)
		 * commands that are called on load, instead of old values
		 */
		void updateActionMap(Map<String,KeyStroke> actionMap);
		
		Collection<String> getSortedActionList();
		
		KeyStroke getKeyStrokeForActionKey(String actionKey);
	}
	
	private static final String ROOT_ID = "hotkeys"; 
	private static final String ACTION_ROOT_ID = "function";
	private static final String KS_ID = "keystroke";
	private static final String MODS_ID = "modifiers";
	
	
	public static void loadHotKeys(IKeyboardAcceleratorHelper helper) {
		try (FileReader reader = new FileReader(helper.getDefaultFileLocation())) {

			JSONParser jsonParser = new JSONParser();
			JSONObject rootObj = (JSONObject) jsonParser.parse(reader);
			
			Map<String,KeyStroke> funcNameToKS = new LinkedHashMap<String,KeyStroke>();
			
			// A missing "hotkeys" array makes the iterator call throw NullPointerException, which
			// takes the same fallback as a missing file.
			JSONArray funcArray = (JSONArray) rootObj.get(ROOT_ID);
			Iterator<JSONObject> funcIter = funcArray.iterator();
			
			while (funcIter.hasNext()) {
				JSONObject func = funcIter.next();
				String funcName = (String) func.get(ACTION_ROOT_ID);
				// If a function name appears more than once, the first entry wins and later ones
				// are skipped.
				if (!funcNameToKS.containsKey(funcName)) {
					// json-simple parses JSON integers as Long, so each value is unboxed to long
					// and then narrowed to int for KeyStroke.
					int keycode = (int)(long)((Long)func.get(KS_ID));
					int mods = (int)(long)((Long)func.get(MODS_ID));
					KeyStroke ks = KeyStroke.getKeyStroke(keycode, mods);
					funcNameToKS.put(funcName, ks);
				}
			}
			helper.updateActionMap(funcNameToKS);
		} catch (IOException | ParseException | NullPointerException e) {
			// A missing file, malformed JSON or a missing field all end here, and the helper gets
			// an empty map.
			System.out.println(Intl.intl("Keyboard accelerator preferences not detected. Loading defaults"));
			helper.updateActionMap(Collections.emptyMap());
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void exportHotKeys(IKeyboardAcceleratorHelper helper) {
		JSONObject rootObj = new JSONObject();
		JSONArray listOfAccelerators = new JSONArray();
		for (String actionKey : helper.getSortedActionList()) {
			KeyStroke ks = helper.getKeyStrokeForActionKey(actionKey);
			// Actions without a keystroke are left out, so a later load leaves them absent from
			// the map.
			if (ks == null) continue;
			
			JSONObject func = new JSONObject();			
			func.put(ACTION_ROOT_ID, actionKey);
			func.put(KS_ID, ks.getKeyCode());
			func.put(MODS_ID, ks.getModifiers());
			listOfAccelerators.add(func);
		}
		rootObj.put(ROOT_ID, listOfAccelerators);
		
		// Overwrites the whole file. A write failure is only printed, and nothing reaches the
		// caller.
		try (FileWriter fout = new FileWriter(helper.getDefaultFileLocation())) {
			fout.write(rootObj.toJSONString());
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
