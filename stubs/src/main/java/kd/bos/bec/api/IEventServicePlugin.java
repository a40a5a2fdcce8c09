// Stand-in for the host platform's business-event service plug-in: message receivers and bill links per event.
package kd.bos.bec.api;

import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Map<String, List<Long>> calculateUserIds(KDBizEvent evt);

    Map<String, String> buildBillUrl(KDBizEvent evt);
}
