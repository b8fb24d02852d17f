-- The monitoring log of report users (log.properties: log.moniteringlog=true,
-- log.moniteringlogLevel=1, log.moniteringlogServiceName=<pool of db.properties>).
create table RDMONITOR_LOG (
  RDID       varchar(40) not null,
  IP         varchar(64),
  HOSTNAME   varchar(128),
  RDFILE     varchar(512),
  QUERY      varchar(4000),
  CLIENT     varchar(64),
  START_TIME timestamp,
  END_TIME   timestamp,
  DURATION   numeric(19)
);
