package melvotra.io;

import java.util.Enumeration;
import java.util.Properties;

import melvotra.util.Queue.UniqQImpl;

/**
 * Interacts with a properties list to record the most recently used files
 */
public class MRUFileList
{
   public static final int DefaultMaxEntries = 4;
   public static final String DefaultPrefixString = "MRU."; //$NON-NLS-1$
   public static final String FILE_NUM_STR = "FILE_"; //$NON-NLS-1$
   public static final String NUM_ENTRIES_STR = "MAX_ENTRIES"; //$NON-NLS-1$

   
   private String d_prefix;
   private String d_fileCategory;
   private int d_maxEntries;
   private UniqQImpl d_entries;
   
   
   public MRUFileList() {
	   this(DefaultPrefixString, 
			   FILE_NUM_STR,
			   DefaultMaxEntries);
   }
   
   /**
    * Create a new list
    * 
    * @param defPrefix
    *            The default identification prefix for storing and retrieving
    *            fields
    * @param fileCategory
    *            The field string used to identify the specific category of
    *            file ("LAST_VIEW", for example)
    * @param defMaxEntries
    *            the default maximum number of entries allowed for this list
    */
   public MRUFileList (String defPrefix, String fileCategory, int defMaxEntries)
   {
      d_maxEntries = defMaxEntries;
      d_prefix = defPrefix;
      d_fileCategory = fileCategory;

      d_entries = new UniqQImpl(d_maxEntries);
   }

   /**
    * Set the maximum number of file entries we willl support
    */
   public void setMaxEntries (int maxEntries)
   {
      d_maxEntries = maxEntries;
      d_entries.setMaxSize(d_maxEntries);
   }
   
   /**
    * @return the currently supported number of entries
    */
   public int getMaxEntries() {return d_maxEntries;}

   /**
    * Set the String that is used to identify these entries within the storage
    * file
    */
   public void setEntryPrefix (String prefix)
   {
      d_prefix = prefix;
   }
   
   /**
    * @return the currently used prefix that identifies these entries within the
    *         storage file
    */
   public String getEntryPrefix()
   {
      return (d_prefix);
   }

   /**
    * Note that we've used a particular filename. This will update the entry
    * list
    * 
    * @param filename
    *            The file that has been used
    */
   public void usedFile (String filename)
   {
      d_entries.insertFirst(filename);
   }

   /**
    * Erases a file from the list
    */
   public void removeFile ( String filename){
	   d_entries.removeElement(filename);
   }
   
   /**
    * @return The number of entries we have
    */
   public int getNumEntries()
   {
      return (d_entries.size());
   }

   /**
    * @param entryIndex
    *            The index of a file we're after
    * @return The file referenced by the index, null if that index is invalid
    */
   public String getFilename (int entryIndex)
   {
      if ((entryIndex < 0) || entryIndex >= d_entries.size())
      {
         return (null);
      }

      Enumeration e = d_entries.elements();
      for(int i=0;i<entryIndex;i++) {
    	  e.nextElement();
      }
      return ((String) e.nextElement());
   }

   /**
    * @return the list of stored file entries, zero length if none
    */
   public String [] getFileList ()
   {
      String [] results = new String[d_entries.size()];

      Enumeration e = d_entries.elements();
      for(int i=0;e.hasMoreElements() && i < d_maxEntries;i++) {
    	 results[i] = (String) e.nextElement();
      }

      return (results);
   }

   /**
    * Load the list entries from properties
    */
   public void load (Properties props)
   {
      // See if a max entry number specification is available
      String numStr = props.getProperty (d_prefix + NUM_ENTRIES_STR);
      if (numStr != null)
      {
         try
         {
            // Adjust our max list size
            setMaxEntries (Integer.parseInt (numStr));
         } catch (NumberFormatException e)
         {
            // Bogus max size specified. Still try to load the
            // properties though.
         }
      }

      // Finally, load in the list
      loadEntries (props);
   }

   /**
    * Save the list entries to properties
    */
   public void store (Properties props)
   {
      // Store the max number number file entries
      props.setProperty (d_prefix + NUM_ENTRIES_STR, Integer
            .toString (getMaxEntries ()));

      // Store the actual list
      saveEntries (props);
   }

   /**
    * Load the MRU list from properties
    */
   private void loadEntries (Properties props)
   {

      // Clear out our list before loading
      d_entries.clear();

      String key = d_prefix + d_fileCategory;
      String name;
      for (int i = 1; i <= d_maxEntries; i++)
      {
         // Try to load in the next entry
         name = props.getProperty (key + i);
         if (name == null)
         {
            // Not loaded, assume no more entries to load
            break;
         }
         // Set this file in the list
         d_entries.insertLast(name);
      }
   }

   /**
    * Save the MRU list to properties
    */
   private void saveEntries (Properties props)
   {
   // Start our file index at one
    Enumeration e = d_entries.elements();      
    int i = 1;
    String key = d_prefix + d_fileCategory;
    
    while(e.hasMoreElements() && i <= d_maxEntries) {
      String name = (String) e.nextElement();
      // Store the next entry and increase the file index counter
      props.setProperty (key + i++, name);
   }

   // Remove any extra key entries if they exist
   String name;
   while ((name = props.getProperty (key + i)) != null)
   { 
      // Remove the extra entry
      props.remove (key + i);

      // Increase the counter
      i++;
   
   }
   
   }

}
