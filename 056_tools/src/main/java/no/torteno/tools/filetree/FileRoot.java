/*
 * A FileParameter made from a name alone that accepts both files and directories;
 * Folder.createChild builds one per child.
 */
package no.torteno.tools.filetree;

import no.torteno.tools.param.FileParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.NodeKind;

public class FileRoot extends FileParameter {
    public FileRoot(final ParameterName ctx) {
        super(ctx, null, NodeKind.FILES_AND_DIRECTORIES, "");
    }
}
