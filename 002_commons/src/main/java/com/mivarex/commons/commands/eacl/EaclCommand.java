/*
 * Declares the fluent builder for the eacl command. Each method records one option or parameter
 * and returns an EaclCommand, so calls can be chained before execution. Results arrive through an
 * EaclResultConsumer.
 */
package com.mivarex.commons.commands.eacl;

import com.mivarex.commons.commands.Command;

import java.util.List;

/**
 * MivaRex eacl command.
 * 
 */
@SuppressWarnings("javadoc")
public interface EaclCommand extends Command<EaclResultConsumer> {

    public EaclCommand createNewACL();

    public EaclCommand addACE();

    public EaclCommand removeACE();

    public EaclCommand setDepotName(String depotName);

    public EaclCommand setStreamName(String streamName);

    public EaclCommand setElementId(String elementId);

    public EaclCommand setComment(String comment);

    public EaclCommand forceACLchange();

    public EaclCommand setElements(String... elements);

    public EaclCommand recursively();

    public EaclCommand setACEs(List<ACE> aces);

}
