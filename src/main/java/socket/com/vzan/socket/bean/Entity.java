package socket.com.vzan.socket.bean;

import java.io.Serializable;

/**
 * Adds only Serializable and declares no members of its own.
 */
public abstract class Entity implements Serializable{
}
