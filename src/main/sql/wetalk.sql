-- The app's database: its tables and the two accounts that the code connects with.
CREATE DATABASE IF NOT EXISTS wetalk DEFAULT CHARACTER SET utf8mb4;
USE wetalk;

CREATE TABLE IF NOT EXISTS data_info (
    account VARCHAR(255),
    password VARCHAR(255),
    sex VARCHAR(255),
    birthday VARCHAR(255),
    name VARCHAR(255),
    phone VARCHAR(255),
    nickname VARCHAR(255),
    address VARCHAR(255),
    Email VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS thread (
    serialNumber INT AUTO_INCREMENT PRIMARY KEY,
    author VARCHAR(255),
    createTime VARCHAR(255),
    title VARCHAR(255),
    content TEXT
);

CREATE TABLE IF NOT EXISTS thread_response (
    responsekey INT AUTO_INCREMENT PRIMARY KEY,
    responseauthor VARCHAR(255),
    responsetime VARCHAR(255),
    contentnumber INT,
    responsecontent TEXT
);

CREATE USER IF NOT EXISTS 'user'@'%' IDENTIFIED BY 'YOUR_DB_PASSWORD';
CREATE USER IF NOT EXISTS 'DB_USER'@'%' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON wetalk.* TO 'user'@'%';
GRANT ALL PRIVILEGES ON wetalk.* TO 'DB_USER'@'%';
