package com.obdera.analytics.constants;

/**
 * Stand-in for the outside analytics agent's Site constants (com.obdera.analytics, the same agent
 * as com.analytics.agent.StatisticsAgent): the school site the data belongs to.
 */
public enum Site {
    CHINAACC, CHINALAWEDU, CHINATAT, CNEDU, FOR68, G12E, JIANSHE99, MED66, ZIKAO, ITAT
}
