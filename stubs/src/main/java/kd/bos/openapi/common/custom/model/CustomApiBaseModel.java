// Stand-in for the host platform's open-API model base: a serializable parameter object.
package kd.bos.openapi.common.custom.model;

import java.io.Serializable;

public class CustomApiBaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
