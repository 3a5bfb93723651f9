/*
 * Remote event operations (list, create and delete by id), each taking the user whose credentials
 * EventServiceImpl uses to sign the request.
 */
package net.ixrirex.geotagger.remote;

import java.util.List;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.remote.bean.RestEvent;

import org.jetbrains.annotations.NotNull;

public interface EventService {
    @NotNull
    List<RestEvent> listEvents(User user);

    @NotNull
    RestEvent addEvent(User user, RestEvent event);

    void deleteEvent(User user, long eventId);
}
