// Stand-in for AgentWeb's AbsAgentWebSettings: a hook called once the web view's settings are made.
package com.just.agentweb;

public abstract class AbsAgentWebSettings {

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);
}
