// Stand-in for the processing engine's group node: a node of the data tree that only groups other nodes, with no
// pings of its own.
package no.torteno.korona.data.node.group;

public class GroupNode {
}
