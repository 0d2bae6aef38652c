package evrilio.talren.gui.wizard;

import evrilio.common.Nameable;

/**
 * Drives an import of N objects: removing existing ones, creating and adding new ones, finishing,
 * and supplying field workers.
 */
public interface ImportWorker<N extends Nameable> {

    boolean objectsExist();

    void removeObjects(ImportReport importReport);

    N createObject(ImportReport importReport);

    void addObject(N object, ImportReport importReport);

    void finalizeImport(ImportReport importReport);

    FieldWorker<N>[] getFieldWorkers();

}
