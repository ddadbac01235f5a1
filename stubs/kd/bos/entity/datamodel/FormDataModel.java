/* Stand-in of the host platform's concrete form data model: the one a stand-in view holds, for running this module outside the host. */
package kd.bos.entity.datamodel;

public class FormDataModel extends AbstractFormDataModel {

    /** A model whose data entity is of the given entity (form) number. */
    public FormDataModel(String entityNumber) {
        super(entityNumber);
    }
}
