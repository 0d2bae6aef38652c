/*
 * Applies one-off changes to the safety factor set database, as described by an XML update file,
 * and then deletes that file so the changes are not applied again. doDatabaseImport parses the
 * file into a SmartElement tree and walks its "action" children in document order. Type 1 adds the
 * sets parsed from the action, but only in the French configuration. Type 2 removes stored sets by
 * name. Type 3 adds parsed sets with a position in the French configuration and without one
 * otherwise. Any exception is logged as a warning and swallowed, so a failure part way leaves
 * earlier actions applied and the file in place.
 */
package evrilio.talren.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Language;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.file.Config;
import evrilio.talren.file.SafetyFactorSetDatabase;

/**
 * The DatabaseImporter can be used to import something into the database.
 * Things to import are retrieved thanks to a specific XML file.
 */
public class DatabaseImporter
{
  /**
   * The path is relative, so it is resolved against the process's working directory.
   */
  private static final File DATABASE_UPDATE_FILE = new File(
    "database_update.xml");

  /**
   * Makes possible to import something into the database. Things to import are
   * retrieved thanks to a specific XML file.
   */
  public static void doDatabaseImport()
  {
    // Declared outside the try so that the finally block can close the stream when parsing fails
    // before the explicit close.
    FileInputStream input = null;

    try
    {
      if(DATABASE_UPDATE_FILE.exists())
      {
        Common.getLogger().info("A database update file has been found");

        // One reference container is shared by every importFromXML call across all actions of the
        // file.
        ReferenceContainer referenceContainer = new DefaultReferenceContainer();
        input = new FileInputStream(DATABASE_UPDATE_FILE);
        SAXBuilder builder = new SAXBuilder();
        // External entities aren't needed to read the update file
        builder.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
        Element jdomElement = builder.build(input).getRootElement();
        SmartElement databaseUpdateElement =
          XMLUtils.convertXMLTree(jdomElement);
        // Closing here releases the file before the delete at the end; the close in the finally
        // block then has no further effect.
        input.close();

        for(SmartElement actionElement :
          databaseUpdateElement.getChildren2("action"))
        {
          // The integer "type" attribute selects the action; any value other than 1, 2 or 3 is
          // only logged, and the loop goes on to the next action.
          int actionType = actionElement.getAttributeValue2(
            XMLExportablePrototype.INTEGER, "type").intValue();
          Common.getLogger().info("Action found, type of action=" + actionType);

          if(actionType == 1)
          {
            // Children named "safetyFactorSet" and "safetyFactorsSet" are both accepted; all
            // children with the first name come before those with the second, and this fixes the
            // import order.
            List2<SmartElement> safetyFactorSetElements = new SmartList();
            safetyFactorSetElements.addAll((Sequence<SmartElement>)
              actionElement.getChildren2("safetyFactorSet"));
            safetyFactorSetElements.addAll((Sequence<SmartElement>)
              actionElement.getChildren2("safetyFactorsSet"));
            List2<SafetyFactorSet> safetyFactorSetsToAdd =
              new SmartList(safetyFactorSetElements.size());

            for(SmartElement safetyFactorSetElement : safetyFactorSetElements)
            {
              String type;

              // An element without a "type" attribute is read as a StandardSafetyFactorSet.
              if(safetyFactorSetElement.attributeExists2("type"))
                type = safetyFactorSetElement.getAttributeValue2("type");
              else
                type = StandardSafetyFactorSet.class.getSimpleName();
              SafetyFactorSet safetyFactorSet =
                AutomaticXMLImporter.instance(SafetyFactorSet.class).
                importFromXML(type, safetyFactorSetElement, referenceContainer);

              // A null result is treated as an unknown type: that element is skipped with a
              // warning, and the other elements still import.
              if(safetyFactorSet != null)
                safetyFactorSetsToAdd.add(safetyFactorSet);
              else
              {
                Common.getLogger().warn("Unknown type of safety factor set " +
                  "found (" + type + ")");
              }
            }

            // Outside the French configuration this action adds nothing, although the sets are
            // still parsed and counted.
            if(Config.getConfig().getLanguage() == Language.FRENCH)
            {
              for(SafetyFactorSet safetyFactorSetToAdd : safetyFactorSetsToAdd)
              {
                // A set is skipped when a stored set already has an equal name, so applying the
                // same file twice adds no duplicates.
                boolean safetyFactorSetAlreadyExists = false;
                
                for(SafetyFactorSet safetyFactorSet :
                  SafetyFactorSetDatabase.getDatabase().getSafetyFactorSets())
                {
                  if(safetyFactorSet.getName().equals(
                    safetyFactorSetToAdd.getName()))
                  {
                    safetyFactorSetAlreadyExists = true;
                    break;
                  }
                }

                if(!safetyFactorSetAlreadyExists)
                {
                  SafetyFactorSetDatabase.getDatabase().addSafetyFactorSet(
                    safetyFactorSetToAdd);
                }
              }
            }

            // The logged count is the number of sets parsed, not the number actually added.
            Common.getLogger().info(safetyFactorSetsToAdd.size() +
              " safety factor set(s) successfully imported");
          }
          else if(actionType == 2)
          {
            int deletedSafetyFactorSets = 0;

            for(SafetyFactorSet safetyFactorSet :
              SafetyFactorSetDatabase.getDatabase().getSafetyFactorSets())
            {
              // The name is matched as a substring, so every stored set whose name contains "XP P
              // 94" anywhere is removed and counted.
              if(safetyFactorSet.getName().contains("XP P 94"))
              {
                SafetyFactorSetDatabase.getDatabase().removeSafetyFactorSet(
                  safetyFactorSet);
                deletedSafetyFactorSets++;
              }
            }

            Common.getLogger().info(deletedSafetyFactorSets +
              " safety factor set(s) successfully deleted");
          }
          else if(actionType == 3)
          {
            List2<SmartElement> safetyFactorSetElements = new SmartList();
            safetyFactorSetElements.addAll((Sequence<SmartElement>)
              actionElement.getChildren2("safetyFactorSet"));
            safetyFactorSetElements.addAll((Sequence<SmartElement>)
              actionElement.getChildren2("safetyFactorsSet"));
            List2<SafetyFactorSet> safetyFactorSetsToAdd =
              new SmartList(safetyFactorSetElements.size());

            for(SmartElement safetyFactorSetElement : safetyFactorSetElements)
            {
              String type;

              if(safetyFactorSetElement.attributeExists2("type"))
                type = safetyFactorSetElement.getAttributeValue2("type");
              else
                type = StandardSafetyFactorSet.class.getSimpleName();
              SafetyFactorSet safetyFactorSet =
                AutomaticXMLImporter.instance(SafetyFactorSet.class).
                importFromXML(type, safetyFactorSetElement, referenceContainer);

              if(safetyFactorSet != null)
                safetyFactorSetsToAdd.add(safetyFactorSet);
              else
              {
                Common.getLogger().warn("Unknown type of safety factor set " +
                  "found (" + type + ")");
              }
            }

            // This is the position handed to the French two-argument add. It grows only when a set
            // is really added. Example: with parsed sets A, B and C, where B is already stored, A
            // gets position 0 and C gets position 1.
            int position = 0;

            for(SafetyFactorSet safetyFactorSetToAdd : safetyFactorSetsToAdd)
            {
              boolean safetyFactorSetAlreadyExists = false;
              
              for(SafetyFactorSet safetyFactorSet :
                SafetyFactorSetDatabase.getDatabase().getSafetyFactorSets())
              {
                if(safetyFactorSet.getName().equals(
                  safetyFactorSetToAdd.getName()))
                {
                  safetyFactorSetAlreadyExists = true;
                  break;
                }
              }

              if(!safetyFactorSetAlreadyExists)
              {
                // The language is checked for each set. The French case passes a position; other
                // languages use the one-argument add.
                if(Config.getConfig().getLanguage() == Language.FRENCH)
                {
                  SafetyFactorSetDatabase.getDatabase().addSafetyFactorSet(
                    safetyFactorSetToAdd, position);
                  position++;
                }
                else
                {
                  SafetyFactorSetDatabase.getDatabase().addSafetyFactorSet(
                    safetyFactorSetToAdd);
                }
              }
            }

            Common.getLogger().info(safetyFactorSetsToAdd.size() +
              " safety factor set(s) successfully imported");
          }
          else
          {
            Common.getLogger().warn("Unknown type of action");
          }
        }

        // This point is reached, and the file deleted, only when every action finished without an
        // exception.
        boolean databaseUpdateFileDeleted;

        try
        {
          // delete reports most failures by returning false; the catch also turns an exception,
          // such as a SecurityException, into false.
          databaseUpdateFileDeleted = DATABASE_UPDATE_FILE.delete();
        }
        catch(Exception e)
        {
          databaseUpdateFileDeleted = false;
        }

        if(!databaseUpdateFileDeleted)
        {
          Common.getLogger().warn("The database update file can't be deleted " +
            "so it can be applied one more time at next launch");
        }
      }
      else
        Common.getLogger().info("Nothing to update in a database");
    }
    catch(Exception e)
    {
      // The error is logged and not rethrown, so a malformed or unreadable file never stops the
      // caller; in that case the file is not deleted.
      Common.getLogger().warn("Error when updating something in a database " +
        "(" + e.toString() + ")");
    }
    finally
    {
      // A failing close is ignored, because the outcome of the import is already decided.
      try
      {
        if(input != null)
          input.close();
      }
      catch(IOException e)
      {
      }
    }
  }

}
