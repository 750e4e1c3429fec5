-- Keyspace, user defined types and tables that the mapper entities map to.
CREATE KEYSPACE IF NOT EXISTS syvevex WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};

CREATE TYPE IF NOT EXISTS syvevex.componentidentifier (
    agentname text,
    componentname text,
    componenttype text
);

CREATE TYPE IF NOT EXISTS syvevex.operationidentifier (
    componentidentifier frozen<componentidentifier>,
    operationname text
);

CREATE TABLE IF NOT EXISTS syvevex.sharding (
    keyspace_name text,
    table_name text,
    since bigint,
    millisecond_interval int,
    PRIMARY KEY ((keyspace_name), table_name, since)
);

CREATE TABLE IF NOT EXISTS syvevex.branchdata (
    datascope uuid,
    datasource_id uuid,
    agentname text,
    shard bigint,
    timestamp bigint,
    operationhashcode int,
    parentoperationhashcode int,
    behaviordescriptorhashcode int,
    operation frozen<operationidentifier>,
    parentoperation frozen<operationidentifier>,
    externalsystemurl text,
    serializedbranchcalls text,
    PRIMARY KEY ((datascope, datasource_id, agentname, shard), timestamp, operationhashcode, parentoperationhashcode, behaviordescriptorhashcode)
);

CREATE TABLE IF NOT EXISTS syvevex.branchdata_by_operation_full (
    datascope uuid,
    datasource_id uuid,
    agentname text,
    shard bigint,
    operationhashcode int,
    parentoperationhashcode int,
    timestamp bigint,
    behaviordescriptorhashcode int,
    externalsystemurl text,
    serializedbranchcalls text,
    PRIMARY KEY ((datascope, datasource_id, agentname, shard), operationhashcode, parentoperationhashcode, timestamp, behaviordescriptorhashcode)
);

CREATE TABLE IF NOT EXISTS syvevex.loop_count (
    datascope uuid,
    datasource_id uuid,
    agentname text,
    shard bigint,
    operationhashcode int,
    parentoperationhashcode int,
    timestamp bigint,
    behaviordescriptorhashcode int,
    id uuid,
    loopedexternaloperationcallhash int,
    loopcount int,
    occurrences bigint,
    PRIMARY KEY ((datascope, datasource_id, agentname, shard), operationhashcode, parentoperationhashcode, timestamp, behaviordescriptorhashcode, id)
);

CREATE TABLE IF NOT EXISTS syvevex.resource_demand_vector (
    datascope uuid,
    datasource_id uuid,
    agentname text,
    shard bigint,
    operationhashcode int,
    parentoperationhashcode int,
    timestamp bigint,
    behaviordescriptorhashcode int,
    id uuid,
    cpudemand bigint,
    networkinbounddemand bigint,
    networkoutbounddemand bigint,
    hddwritedemand bigint,
    hddreaddemand bigint,
    responsetime bigint,
    totalresponsetime bigint,
    allocatedheapbytes bigint,
    totalheapsize bigint,
    usedmemorybeforegc bigint,
    allocatedthreads bigint,
    maximumthreadcount bigint,
    allocatedconnections bigint,
    maximumconnectioncount bigint,
    PRIMARY KEY ((datascope, datasource_id, agentname, shard), operationhashcode, parentoperationhashcode, timestamp, behaviordescriptorhashcode, id)
);

CREATE TABLE IF NOT EXISTS syvevex.distinct_operations (
    datascope uuid,
    datasource_id uuid,
    agentname text,
    operationhashcode int,
    parentoperationhashcode int,
    operation frozen<operationidentifier>,
    PRIMARY KEY ((datascope, datasource_id, agentname), operationhashcode, parentoperationhashcode)
);

CREATE TABLE IF NOT EXISTS syvevex.distinct_operations_with_timestamps (
    datascope uuid,
    datasource_id uuid,
    agentname text,
    shard bigint,
    operationhashcode int,
    timestamp bigint,
    PRIMARY KEY ((datascope, datasource_id, agentname, shard), operationhashcode, timestamp)
);

CREATE TABLE IF NOT EXISTS syvevex.operation_by_shards (
    datascope uuid,
    datasource_id uuid,
    agentname text,
    operationhashcode int,
    shard bigint,
    PRIMARY KEY ((datascope, datasource_id, agentname, operationhashcode), shard)
);
